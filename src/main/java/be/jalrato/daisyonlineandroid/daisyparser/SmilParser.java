/*
 * Reads a SMIL file with SAX into an ordered list of playback nodes, each pairing a text file and
 * fragment with an optional audio clip, and then picks out the nodes that belong to one navigation
 * spine element. getMediaGroupForNavSpineElement drives the work. It reparses only when the spine
 * element's SMIL file differs from the cached smilFile, then copies the matching slice of
 * mediaGroupAll into the public mediaGroup. The SAX callbacks share currentNode and hasParNode and
 * store a copy of currentNode each time a node ends. DTBOOK nodes come from the spine instead and
 * are split into paragraph nodes, and text and type can be filled in from documents supplied by
 * IDocumentRetriever.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.application.Config;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.nodes.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SmilParser extends DefaultHandler {

    /**
     * True between the start and end of a par; it decides whether a text element resets
     * currentNode and whether closing a text element completes a node.
     */
    private boolean hasParNode = false;

    /**
     * File whose nodes are now in mediaGroupAll; asking for the same file skips reparsing, and a
     * failed parse nulls it so the next call retries.
     */
    private IFile smilFile;

    public List<Node> mediaGroup;
    private final List<Node> mediaGroupAll = new ArrayList<>();
    /**
     * Scratch node the SAX callbacks fill field by field and reuse for the whole parse; only
     * copies of it go into mediaGroupAll.
     */
    private final Node currentNode;

    private final Context context;
    private final Config config;

    private final IDocumentRetriever documentRetriever;

    private String appendPath;


    public SmilParser(Context context, String nodeId, IDocumentRetriever documentRetriever) {
        super();
        mediaGroup = new ArrayList<>();

		this.context = context;
        this.config = Application.getInstance().getConfig();

		this.currentNode = new Node(nodeId);
		// nodeID starts empty so the '#id' segments appended by startElement build up from
		// nothing.
		this.currentNode.nodeID = "";

        this.documentRetriever = documentRetriever;
	}

    public SmilParser(Context context, IDocumentRetriever documentRetriever) {
        this(context, "", documentRetriever);
    }


    public boolean getMediaGroupForNavSpineElement(BookData bookData, NavigationSpineParser navigationParser, Integer index) {
        return this.getMediaGroupForNavSpineElement(bookData, navigationParser, index, true);
    }

    /**
     * Returns false when index is past the spine, the SMIL file is not in the book directory, or
     * the file yields no nodes. With parseElements false, no text document is read, so nodes keep
     * their current TTS text and type.
     */
    public boolean getMediaGroupForNavSpineElement(BookData bookData, NavigationSpineParser navigationParser, Integer index, boolean parseElements) {
        if (index >= navigationParser.getNavigationSpine().size()) {
            return false;
        }

        NavigationElement navElement = navigationParser.navigationSpine.get(index);

        IFile smilFile = bookData.getDirectory().findFile(navElement.getSmilFile());

        if (smilFile == null) {
            return false;
        }
        this.mediaGroup.clear();

        // DTBOOK books have no audio: mediaGroupAll gets one node per spine element in the entry
        // point document, and the requested element is expanded by parseNodes.
        if (bookData.getType() == Type.DTBOOK) {
            this.mediaGroupAll.clear();

            for (NavigationElement ne : navigationParser.navigationSpine) {
                Node n = new Node();
                n.nodeID = ne.smilReference;
                n.audioFilename = null;
                n.textFilename = bookData.getEntryPointOffline().getName();
                n.textReference = ne.smilReference;

                this.mediaGroupAll.add(n);
            }


            Node n = new Node();
            n.nodeID = navElement.smilReference;
            n.audioFilename = null;
            n.textFilename = bookData.getEntryPointOffline().getName();
            n.textReference = navElement.smilReference;

            // The last paragraph node from parseNodes links here, so playback moves on to the next
            // spine element.
            if ((index + 1) < navigationParser.getNavigationSpine().size()) {
                n.nextTextReference = navigationParser.navigationSpine.get(index + 1).smilReference;
            }


            List<Node> nodes = this.parseNodes(bookData, n, navElement, navigationParser);

            this.mediaGroup.addAll(nodes);
            this.smilFile = bookData.getEntryPointOffline();
        }

        // parseSmil also empties mediaGroup.
        if (this.smilFile == null || !this.smilFile.equals(smilFile)) {
            this.mediaGroupAll.clear();
            try {
                this.smilFile = smilFile;
                this.parseSmil(smilFile);

            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
                // mediaGroupAll stays empty after a failure, so the size check below returns
                // false.
                this.smilFile = null;
            }
        }

        boolean append = false;
        // An empty reference or the first spine element starts collecting at the file's first
        // node.
        if (navElement.smilReference.length() == 0 || index == 0) {
            append = true;
        }


        // Finds the spine element that ends this one by skipping entries with the same file and
        // reference, stopping at the last entry. Example: references a, a, b from index 0 leave
        // ne2 as b.
        Integer j = index + 1;
        int navSpineCount = navigationParser.navigationSpine.size();
        NavigationElement ne2 = null;
        if (j < navigationParser.navigationSpine.size()) {
            ne2 = navigationParser.navigationSpine.get(j);
            while(ne2 != null && navElement.smilFile.equals(ne2.smilFile)
                    && navElement.smilReference.equals(ne2.smilReference)
                    && (j + 1) < navSpineCount) {
                j++;
                ne2 = navigationParser.navigationSpine.get(j);
            }
        }

        if (this.mediaGroupAll.size() == 0) {
            return false;
        }

        // If the first and last nodes both list the reference among their '#'-separated ids, the
        // whole file is taken. Ids starting with '#' split into a leading empty segment, so an
        // empty reference also lands here.
        if (java.util.Arrays.asList(this.mediaGroupAll.get(0).nodeID.split(Pattern.quote("#"))).contains(navElement.getSmilReference())
                && java.util.Arrays.asList(this.mediaGroupAll.get(mediaGroupAll.size() - 1).nodeID.split(Pattern.quote("#"))).contains(navElement.getSmilReference())) {

            this.mediaGroup.addAll(this.mediaGroupAll);

            for (Node n : this.mediaGroup) {

                if (parseElements) {
                    this.parseNode(bookData, n, navElement, navigationParser);
                }

                n.nextTextReference = n.textReference;

            }

            return true;

        }


        int mediaGroupCount = this.mediaGroupAll.size();
        for (int i = 0; i < mediaGroupCount; i++) {

            Node n = this.mediaGroupAll.get(i);

            // nodeID holds the ids of the enclosing elements, such as '#s1#p1#t1', which splits
            // into '', 's1', 'p1', 't1'.
            String[] parts = n.nodeID.split(Pattern.quote("#"));


            if (java.util.Arrays.asList(parts).contains(navElement.getSmilReference())) {
                append = true;
            }

            // Stops before the node that opens the next spine element, but only when that element
            // is in the same SMIL file.
            if (ne2 != null && navElement.smilFile.equals(ne2.smilFile)
                    && java.util.Arrays.asList(parts).contains(ne2.getSmilReference())) {
                break;
            }

            if (!append || bookData.getType() == Type.DTBOOK)
                continue;

            // Text and type are set on the cached node before it is copied, so parseNode's early
            // return skips the work the next time.
            if (parseElements) {
                this.parseNode(bookData, n, navElement, navigationParser);
            }

            Node newNode = new Node(n);

            // The copy keeps textReference only up to any '#' and gets its link recomputed.
            if (newNode.textReference != null) {
                String[] parts2 = newNode.textReference.split(Pattern.quote("#"));
                newNode.textReference = parts2[0];
                newNode.nextTextReference = "";
            }


            if (append) {

                // DAISY 2 nodes link to themselves. Other formats link to the next node in the
                // file: references a, b, c give a to b and b to c, and c has no next node, so it
                // falls back to itself below.
                if (bookData.getType() == Type.DAISY_2 || bookData.getType() == Type.MULTI_VOLUME_DAISY_2) {
                    if (newNode.textReference != null && newNode.textReference.length() > 0) {
                        newNode.nextTextReference = newNode.textReference;
                    }
                } else if (i < mediaGroupCount - 1) {
                    Node nextNode = mediaGroupAll.get(i + 1);
                    if (nextNode != null) {
                        newNode.nextTextReference = nextNode.textReference;
                    }
                }
            }

            if (newNode.nextTextReference == null || newNode.nextTextReference.length() == 0) {
                newNode.nextTextReference = newNode.textReference;
            }

            this.mediaGroup.add(newNode);
        }

        return true;
    }

    /**
     * This object is the SAX handler, so the callbacks append to mediaGroupAll; parser and IO
     * errors go to the caller.
     */
    private void parseSmil(IFile smilFile) throws ParserConfigurationException, SAXException, IOException {
        try (InputStream instream = smilFile.getInputStream(this.context)) {

            this.mediaGroup.clear();

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            // With a character stream the parser ignores the XML encoding declaration and uses the
            // platform default charset.
            Reader reader = new InputStreamReader(instream);

            InputSource source = new InputSource();
            source.setCharacterStream(reader);
            sp.parse(source, this);

            // cleaning up
            reader.close();
        }
    }



    /**
     * Converts a SMIL clock value to seconds after dropping an 'npt=' prefix. Examples: '250ms'
     * gives 0.25, '2min' gives 120, '1:02:03' gives 3723, and unparseable text gives 0.
     */
    private float getFloatTime(String time) {
        if (time.startsWith("npt="))
            time = time.substring(4);

        float scale = 1;
        // 'ms' must be tested before 's', or '250ms' would become '250m' and give 0.
        if (time.endsWith("ms")) {
            time = time.substring(0, time.length() - 2);
            scale = 0.001f;
        } else if (time.endsWith("min")) {
            time = time.substring(0, time.length() - 3);
            scale = 60;
        } else if (time.endsWith("h")) {
            time = time.substring(0, time.length() - 1);
            scale = 3600;
        } else if (time.endsWith("s")) {
            time = time.substring(0, time.length() - 1);
        }
        String[] parts = time.split(Pattern.quote(":"));

        try {
            if (parts.length == 1) {

                return scale * Float.parseFloat(time);

            } else if (parts.length == 2) {

                // The unit scale applies only to the single-part form; colon forms are read as
                // mm:ss or hh:mm:ss.
                return 60 * Float.parseFloat(parts[0])
                        + Float.parseFloat(parts[1]);

            } else if (parts.length > 2) {

                return Float.parseFloat(parts[0]) * 60 * 60
                            + 60 * Float.parseFloat(parts[1])
                            + Float.parseFloat(parts[2]);

            }

        } catch (NumberFormatException e) {

        }
        return 0;
    }

    
    /**
     * Walks up from the element itself to the nearest tag starting with 'level' and is true only
     * if that element's id equals textReference. A paragraph in a nested level is therefore
     * checked against the nested level, not the outer one.
     */
    private boolean elementHasCorrectParent (Element element, String textReference) {
    	
    	Element currentParent = element;
    	String tagName = element.tag().getName();
    	
    	while (tagName != null && ! tagName.toLowerCase().startsWith("level")) {
    		currentParent = currentParent.parent();
    		if (currentParent == null) {
    			tagName = null;
    		} else {
    			tagName = currentParent.tag().getName();
    		}
    	}
    	
    	
    	if (currentParent == null) {
    		return false;
    	} else {
    						
							if ( currentParent.hasAttr("id") ) {
								 
								 if ( currentParent.attributes().get("id").equals(textReference)) {
									return true;
								}
								 
							}
			  
    		return false;
    	}
    	
    }
    
    
    /**
     * Returns the node followed by one node per p element under its target whose level has the
     * node's id, or an empty list if the document is not found. The node's TTS text is the first
     * h1, else the first h2, and so on, because headings are gathered by rank, not document order.
     */
    private List<Node> parseNodes (BookData bookData, Node n, NavigationElement navElement, NavigationSpineParser navigationParser) {


    	  
    	List<Node> returnValue = new ArrayList<>(1);
    	    	 
    	// Kept so the last paragraph node can link back to where the node pointed before.
    	String savedNextTextReference = n.nextTextReference;
		    	 
		DocumentParser.ParsedDocument doc = this.documentRetriever.getDocument(bookData, n.getTextFilename());
		    	 
		if (doc != null) {
	
			
			List<Element> paragraphs = new ArrayList<>();
            List<Element> headings = new ArrayList<>();


            Element nElement = doc.get(n.getTextReference());

            if (nElement != null) {
                headings.addAll(nElement.getElementsByTag("h1"));
                headings.addAll(nElement.getElementsByTag("h2"));
                headings.addAll(nElement.getElementsByTag("h3"));
                headings.addAll(nElement.getElementsByTag("h4"));
                headings.addAll(nElement.getElementsByTag("h5"));
                headings.addAll(nElement.getElementsByTag("h6"));
            }

            if (!headings.isEmpty())
                n.setTtsText(headings.get(0).text());

			returnValue.add(n);
			
			if ( n.getTextReference() != null ) {
                Element elem = doc.get(n.getTextReference());
				
				if (elem != null) {
                    for (Element e : elem.getElementsByTag("p")) {
						if (this.elementHasCorrectParent(e, n.nodeID)) {
							paragraphs.add(e);
						}
					}
				} else {
					Log.e("element null", "hmm");
				}
				
				 	// add node for each paragraph
			        for (int i = 0; i < paragraphs.size(); i++) {
	
	    	        	Node newNode = new Node();
	    	        	
	    	        	newNode.audioFilename = null; // taken no audio here from now on
	    	        	
	    	        	newNode.textFilename = n.textFilename;
	    	        			
	    	        	// Example chain for nodeID 'x' with three paragraphs: x to x_0, x_0 to
	    	        	// x_1, x_1 to x_2, and x_2 to the saved next reference.
	    	        	newNode.textReference = n.textReference + "_" + i;
	    	        	newNode.nodeID = n.nodeID + "_" + i;
	    	        	
	    	            if (i == 0) {
	    	              n.nextTextReference = newNode.nodeID;
	    	            }
	    	            
	    	            
	    	            if (i < paragraphs.size() - 1) {
	    	            	newNode.nextTextReference = n.nodeID + "_" + (i+1);
	    	            } else {
	    	            	newNode.nextTextReference = savedNextTextReference;
	    	            }
	    	            
	    	            // CereProc gets SSML markup rebuilt by recurCheckSSML; other engines get
	    	            // the paragraph's plain text.
	    	            if (TextUtils.isEmpty(newNode.getAudioFilename()) && TextUtils.isEmpty(newNode.getTtsText())) {

	    	            	if (config.getTtsEngine().equals(TtsEngine.CEREPROC)) {
	    	            		newNode.setTtsText(this.recurCheckSSML((paragraphs.get(i)).childNodes()));
                            } else {
	    	            		newNode.setTtsText((paragraphs.get(i)).text());
                            }
	    	            }
	    	        	
	    	            newNode.setType(Node.Type.DEFAULT);
	
	    	            // A page-number entry for the same SMIL file whose reference equals the
	    	            // last '#' segment of the id makes this a page number.
	    	            for (NavigationPageElement page : navigationParser.pageSpine) {

                            if (page.isPageNr
                                    && navElement.getSmilFile().equals(page.getSmilFile())
                                    && page.smilReference.equals(newNode.nodeID.split("#")[newNode.nodeID.split("#").length-1])) {

                                newNode.setType(Node.Type.PAGE_NUMBER);
                                break;
                            }
                        }
	    	            

	    	            Element e = paragraphs.get(i);
	    	            boolean isNote = false;
	    	            
	    	            // Any ancestor whose class contains 'note', in any case, marks the
	    	            // paragraph.
	    	            while (e != null) {
	    	            	
	    	            	if (e.attr("class").toLowerCase().contains("note")) {
	    	            		isNote = true;
	    	            	}
	    	            	e = e.parent();
	    	            	
	    	            }
	    	            
	    	            
	    	            // a page number keeps its type even inside a note
	    	            if (isNote && newNode.getType() != Node.Type.PAGE_NUMBER) {
	    	            	newNode.setType(Node.Type.NOTE);
	    	            }

	    	            
	    	            // add the new Node to the result
	    	            returnValue.add(newNode);
	    	            
	    	        }
			
		} // end of if (n.getTextReference() != null )
		    
	} // end of if (doc != null)
			    	
	return returnValue;
	  	  
    }
        
    
    /**
     * Sets TTS text and type from the node's text document. A node that already has a type returns
     * at once, and if the document is missing the type stays unset so a later call retries.
     */
    private void parseNode (BookData bookData, Node n, NavigationElement navElement, NavigationSpineParser navigationParser) {


    	if (n.getType() != null) {
    		return;
    	}
		    	 
		DocumentParser.ParsedDocument doc = this.documentRetriever.getDocument(bookData, n.getTextFilename());
		    	 
		if (doc != null) {

            // Nodes with audio or existing TTS text keep them.
            if ((TextUtils.isEmpty(n.getAudioFilename()) && TextUtils.isEmpty(n.getTtsText()))) {

                Element elem = doc.get(n.getTextReference());

                if (elem != null) {
                    if (config.getTtsEngine().equals(TtsEngine.CEREPROC)) {
                        n.setTtsText(this.recurCheckSSML(elem.childNodes()));
                    } else {
                        n.setTtsText(elem.text());
                    }
                }
            }
		    	        	

            // A page-number match wins and returns before the note check.
            for (NavigationPageElement page : navigationParser.pageSpine) {

                if (page.isPageNr
                        && navElement.getSmilFile().equals(page.getSmilFile())
                        && page.smilReference.equals(n.nodeID.split("#")[n.nodeID.split("#").length-1])) {

                    n.setType(Node.Type.PAGE_NUMBER);
                    return;
                }
            }

            Element elem = doc.get(n.getTextReference());


            // The element or any ancestor with 'note' in its class, in any case, makes the node a
            // NOTE; otherwise it is DEFAULT.
            boolean isNote = false;
            while (elem != null) {
                if (elem.attr("class").toLowerCase().contains("note")) {
                    isNote = true;
                    break;
                }
                elem = elem.parent();
            }

            n.setType(isNote ? Node.Type.NOTE : Node.Type.DEFAULT);

		}

    }
    
    /**
     * Builds a string from jsoup nodes. Elements named 'ssml:…' become tags without the prefix and
     * keep their attributes, other elements are replaced by the output of their children, and
     * childless nodes add their outer HTML. Example: the children of <p>Hi <em>you</em></p> give
     * 'Hi you'.
     */
    public String recurCheckSSML(List<org.jsoup.nodes.Node> childNodes) {
    	
    	StringBuilder strB = new StringBuilder();
    	
    	for (org.jsoup.nodes.Node n : childNodes) {
    		
    		if (n.nodeName().toLowerCase().startsWith("ssml:")) {
    		
	    		strB.append("<");
	    		strB.append(n.nodeName().toLowerCase().substring(5));
	    		strB.append(" ");
	    		strB.append(n.attributes().toString());
	    		strB.append(">");
	    		
	    		if (n.childNodeSize() > 0) {
	    			String recurStr = recurCheckSSML(n.childNodes());
	    			
	    			strB.append(recurStr);
	    		} else {
	    			strB.append(n.outerHtml());
	    		}
	    		
	    		strB.append("</");
	    		strB.append(n.nodeName().toLowerCase().substring(5));
	    		strB.append(">");
	    		
    		} else {
	    		if (n.childNodeSize() > 0) {
	    			String recurStr = recurCheckSSML(n.childNodes());
	    			
	    			strB.append(recurStr);
	    		} else {
	    			strB.append(n.outerHtml());
	    		}
    		}
	    		
    	}
    	
    	
    	return strB.toString();
    	
    }


    /**********************************************************************************************/
	/* overrided functions and SAX callbacks */
	
	@Override
    public void startElement(String namespaceURI, String localName,
			String qName, Attributes attrs) {
		
		switch (localName.toLowerCase()) {
		// A par starts a new node: its id is appended and the media fields are cleared.
		case "par":
            hasParNode = true;

            String id = attrs.getValue("id");
            if (id != null) {
                currentNode.nodeID += "#" + id;
            }
            currentNode.audioFilename = null;
            currentNode.textFilename = null;
            currentNode.textReference = null;
            currentNode.clipBegin = 0;
            currentNode.clipEnd = 0;

            break;
			// endElement resets nodeID after each par, so a seq id shows only in the first par
			// after it, for example '#s1#p1' and then '#p2'.
			case "seq":
	            String id_seq = attrs.getValue("id");
	            if (id_seq != null) {
	                currentNode.nodeID += "#" + id_seq;

	            }
	            break;

			case "text":
            String id1 = attrs.getValue("id");

            // Outside a par, each text element is a node of its own, stored by endElement.
            if (!hasParNode) {
                currentNode.audioFilename = null;
                currentNode.textFilename = null;
                currentNode.textReference = null;
                currentNode.clipBegin = 0;
                currentNode.clipEnd = 0;
            }

            if (id1 != null) {
                currentNode.nodeID += "#" + id1;

            }

            // The part of src before '#' is the file and the part after it is the reference; with
            // no '#' the reference is null.
            String[] parts = attrs.getValue("src").split(Pattern.quote("#"));

            currentNode.textFilename = (appendPath != null ? appendPath + "/" : "") + parts[0];
            currentNode.textReference = parts.length > 1 ? parts[1] : null;

            break;
        case "audio":
            String id2 = attrs.getValue("id");

            if (id2 != null && !id2.isEmpty() && currentNode.nodeID.equals("")) {
                currentNode.nodeID = "#" + id2;

            }

            // A further audio in the same par first stores the pending clip, so a par with three
            // clips gives three nodes with the same text.
            if (currentNode.audioFilename != null) {

                mediaGroupAll.add(new Node(currentNode));
                currentNode.audioFilename = null;
                currentNode.clipBegin = 0;
                currentNode.clipEnd = 0;
            }


            // Hyphenated clip attributes are used when clip-begin is present; otherwise clipBegin
            // and clipEnd are read, and a missing one gives 0.
            String clipBegin = attrs.getValue("clip-begin");
            if (clipBegin != null) {
                String clipEnd = attrs.getValue("clip-end");
                currentNode.audioFilename = attrs.getValue("src");

                if (appendPath != null) {
                    currentNode.audioFilename = attrs.getValue("src");
                }
                currentNode.clipBegin = getFloatTime(clipBegin);
                currentNode.clipEnd = getFloatTime(clipEnd);

            } else {

                clipBegin = attrs.getValue("clipBegin");
                String clipEnd = attrs.getValue("clipEnd");
                currentNode.audioFilename = attrs.getValue("src");

                if (appendPath != null) {
                    currentNode.audioFilename = attrs.getValue("src");
                }
                currentNode.clipBegin = clipBegin != null ? getFloatTime(clipBegin) : 0;
                currentNode.clipEnd = clipEnd != null ? getFloatTime(clipEnd) : 0;
            }
            break;
        default:
            break;
		}
		
		
	}
	
	
	@Override
    public void endElement(String namespaceURI, String localName, String qName) {
		
		
		// Stores the node if it has audio or text, then clears the id for the next par.
		if (localName.toLowerCase().equals("par")) {
            hasParNode = false;

            if (currentNode.audioFilename != null || currentNode.textFilename != null) {
                mediaGroupAll.add(new Node(currentNode));
            }

            currentNode.nodeID = "";
        }

        if (!hasParNode) {
            if (localName.toLowerCase().equals("text")) {
                mediaGroupAll.add(new Node(currentNode));
                currentNode.nodeID = "";
            }
        }
	}
	
	
	/**
	 * Element content is ignored; all data comes from attributes.
	 */
	@Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
    }

    /**
     * If this returns null, parseNodes returns an empty list and parseNode changes nothing.
     */
    public interface IDocumentRetriever {
        DocumentParser.ParsedDocument getDocument(BookData bookData, String textFilename);
    }


}
