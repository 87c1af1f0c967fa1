#!/usr/bin/env python3
# Stand-in books for the DAISY Online stand-in: writes them again (texts, espeak-ng speech through sox); usage: make_books.py OUTDIR
# No DOCTYPE with an external DTD is written: a JVM SAX parser would try to fetch it over the network.
import os, subprocess, sys, shutil, tempfile, wave, html

OUT = sys.argv[1]
TMP = tempfile.mkdtemp()


def speak(text, dest):
    raw = os.path.join(TMP, "raw.wav")
    subprocess.run(["espeak-ng", "-s", "185", "-w", raw, text], check=True)
    subprocess.run(["sox", raw, "-r", "8000", "-c", "1", "-b", "8", "-e", "unsigned-integer", dest,
                    "silence", "1", "0.05", "1%", "reverse", "silence", "1", "0.05", "1%", "reverse",
                    "pad", "0", "0.15"], check=True)
    with wave.open(dest) as w:
        return w.getnframes() / w.getframerate()


def audio_file(texts, dest):
    """Speaks each text, concatenates them into dest, returns [(begin, end)] per text."""
    parts, spans, t = [], [], 0.0
    for i, text in enumerate(texts):
        p = os.path.join(TMP, "part%d.wav" % i)
        d = speak(text, p)
        parts.append(p)
        spans.append((t, t + d))
        t += d
    if len(parts) == 1:
        shutil.copy(parts[0], dest)
    else:
        subprocess.run(["sox"] + parts + [dest], check=True)
    with wave.open(dest) as w:
        total = w.getnframes() / w.getframerate()
    spans[-1] = (spans[-1][0], total)
    return spans


def hms(sec, frac=True):
    h = int(sec // 3600); m = int(sec % 3600 // 60); s = sec - h * 3600 - m * 60
    return "%d:%02d:%06.3f" % (h, m, s) if frac else "%02d:%02d:%02d" % (h, m, int(round(s)))


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8", newline="\n") as f:
        f.write(text)


E = html.escape


def daisy202(folder, meta, sections, print_pages=()):
    """sections: list of (heading, [sentences]); the first is the title section. A sentence given as
    ("text", words) has text but no audio; ("page", number) is a page number, text only.
    print_pages: (number, section, sentence) page numbers of the print book, each at a heading (0) or sentence
    (1...) of a section (1...)."""
    os.makedirs(folder, exist_ok=True)
    elapsed = 0.0
    pages = [int(p) for p, _, _ in print_pages]
    ncc_body, content_body, files = [], [], ["ncc.html", "content.html"]
    for n, (heading, sentences) in enumerate(sections, 1):
        smil, wav = "bk%04d.smil" % n, "bk%04d.wav" % n
        files += [smil, wav]
        parts = [s if isinstance(s, tuple) else ("audio", s) for s in [heading] + sentences]
        spans = audio_file([t for kind, t in parts if kind == "audio"], os.path.join(folder, wav))
        clips = iter(spans)
        pars = []
        for k, (kind, text) in enumerate(parts):
            tid = "txt_%04d_%d" % (n, k)
            audio = ('<audio src="%s" clip-begin="npt=%.3fs" clip-end="npt=%.3fs" id="aud_%04d_%d"/>\n'
                     % ((wav,) + next(clips) + (n, k))) if kind == "audio" else ""
            pars.append('<par endsync="last" id="par_%04d_%d">\n<text src="content.html#%s" id="%s"/>\n%s</par>'
                        % (n, k, tid, tid, audio))
            if k == 0:
                cls = ' class="title"' if n == 1 else ""
                content_body.append('<h1 id="%s">%s</h1>' % (tid, E(text)))
                ncc_body.append('<h1%s id="nav_%04d"><a href="%s#%s">%s</a></h1>' % (cls, n, smil, tid, E(text)))
                ncc_body += ['<span class="page-normal" id="page_%s"><a href="%s#txt_%04d_%d">%s</a></span>' % (p, smil, n, k2, p)
                             for p, n2, k2 in print_pages if n2 == n]
            elif kind == "page":
                pages.append(int(text))
                content_body.append('<span class="page-normal" id="%s">%s</span>' % (tid, E(text)))
                ncc_body.append('<span class="page-normal" id="page_%s"><a href="%s#%s">%s</a></span>' % (text, smil, tid, E(text)))
            else:
                content_body.append('<p id="%s">%s</p>' % (tid, E(text)))
        dur = spans[-1][1]
        write(os.path.join(folder, smil), """<?xml version="1.0" encoding="utf-8"?>
<smil>
<head>
<meta name="dc:format" content="Daisy 2.02"/>
<meta name="dc:title" content="%s"/>
<meta name="dc:identifier" content="%s"/>
<meta name="ncc:generator" content="stand-in book generator"/>
<meta name="ncc:totalElapsedTime" content="%s"/>
<meta name="ncc:timeInThisSmil" content="%s"/>
<layout>
<region id="txtView"/>
</layout>
</head>
<body>
<seq dur="%.3fs">
%s
</seq>
</body>
</smil>
""" % (E(meta["title"]), meta["id"], hms(elapsed), hms(dur), dur, "\n".join(pars)))
        elapsed += dur
    write(os.path.join(folder, "content.html"), """<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xml:lang="%s" lang="%s">
<head>
<meta http-equiv="Content-type" content="text/html; charset=utf-8"/>
<title>%s</title>
</head>
<body>
%s
</body>
</html>
""" % (meta["language"], meta["language"], E(meta["title"]), "\n".join(content_body)))
    extra = "".join('<meta name="%s" content="%s"/>\n' % (k, E(v)) for k, v in meta.get("extra", []))
    write(os.path.join(folder, "ncc.html"), """<?xml version="1.0" encoding="utf-8"?>
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<meta http-equiv="Content-type" content="text/html; charset=utf-8"/>
<title>%(title)s</title>
<meta name="dc:title" content="%(title)s"/>
<meta name="dc:creator" content="%(creator)s"/>
<meta name="dc:date" content="%(date)s" scheme="yyyy-mm-dd"/>
<meta name="dc:format" content="Daisy 2.02"/>
<meta name="dc:identifier" content="%(id)s"/>
<meta name="dc:language" content="%(language)s" scheme="ISO 639"/>
<meta name="dc:publisher" content="%(publisher)s"/>
<meta name="dc:subject" content="%(subject)s"/>
<meta name="dc:description" content="%(description)s"/>
<meta name="ncc:charset" content="utf-8"/>
<meta name="ncc:generator" content="stand-in book generator"/>
<meta name="ncc:narrator" content="espeak-ng"/>
<meta name="ncc:multimediaType" content="audioFullText"/>
<meta name="ncc:depth" content="1"/>
<meta name="ncc:tocItems" content="%(toc)d"/>
<meta name="ncc:pageFront" content="0"/>
<meta name="ncc:pageNormal" content="%(pages)d"/>
<meta name="ncc:pageSpecial" content="0"/>
<meta name="ncc:maxPageNormal" content="%(maxpage)d"/>
<meta name="ncc:setInfo" content="1 of 1"/>
<meta name="ncc:files" content="%(files)d"/>
<meta name="ncc:totalTime" content="%(total)s"/>
%(extra)s</head>
<body>
%(body)s
</body>
</html>
""" % dict(meta, title=E(meta["title"]), creator=E(meta["creator"]), publisher=E(meta["publisher"]),
           subject=E(meta["subject"]), description=E(meta["description"]), toc=len(sections),
           files=len(files), total=hms(elapsed, False), extra=extra, body="\n".join(ncc_body),
           pages=len(pages), maxpage=max(pages, default=0)))


def daisy3(folder, meta, sections):
    os.makedirs(folder, exist_ok=True)
    uid, base = meta["id"], meta["id"]
    elapsed = 0.0
    nav, book, manifest, spine = [], [], [], []
    play = 1
    for n, (heading, sentences) in enumerate(sections, 1):
        smil, wav = "s%04d.smil" % n, "a%04d.wav" % n
        spans = audio_file([heading] + sentences, os.path.join(folder, wav))
        pars = []
        for k, (text, (b, e)) in enumerate(zip([heading] + sentences, spans)):
            pid, did = "p%04d_%d" % (n, k), "d%04d_%d" % (n, k)
            pars.append('<par id="%s"><text src="%s.xml#%s"/>'
                        '<audio src="%s" clipBegin="%s" clipEnd="%s"/></par>' % (pid, base, did, wav, hms(b), hms(e)))
            if k == 0:
                if n == 1:
                    book.append('<frontmatter>\n<doctitle id="%s" smilref="%s#%s">%s</doctitle>\n'
                                '<docauthor>%s</docauthor>\n</frontmatter>\n<bodymatter>' % (did, smil, pid, E(text), E(meta["creator"])))
                else:
                    book.append('<level1>\n<h1 id="%s" smilref="%s#%s">%s</h1>' % (did, smil, pid, E(text)))
                nav.append('<navPoint id="nav%d" playOrder="%d" class="%s">\n<navLabel><text>%s</text>'
                           '<audio src="%s" clipBegin="%s" clipEnd="%s"/></navLabel>\n<content src="%s#%s"/>\n</navPoint>'
                           % (n, play, "title" if n == 1 else "level1", E(text), wav, hms(b), hms(e), smil, pid))
                play += 1
            else:
                book.append('<p><sent id="%s" smilref="%s#%s">%s</sent></p>' % (did, smil, pid, E(text)))
        if n > 1:
            book.append('</level1>')
        dur = spans[-1][1]
        write(os.path.join(folder, smil), """<?xml version="1.0" encoding="utf-8"?>
<smil xmlns="http://www.w3.org/2001/SMIL20/">
<head>
<meta name="dtb:uid" content="%s"/>
<meta name="dtb:generator" content="stand-in book generator"/>
<meta name="dtb:totalElapsedTime" content="%s"/>
</head>
<body>
<seq id="mseq" dur="%s">
%s
</seq>
</body>
</smil>
""" % (uid, hms(elapsed), hms(dur), "\n".join(pars)))
        manifest.append('<item id="smil%d" href="%s" media-type="application/smil"/>' % (n, smil))
        manifest.append('<item id="audio%d" href="%s" media-type="audio/x-wav"/>' % (n, wav))
        spine.append('<itemref idref="smil%d"/>' % n)
        elapsed += dur
    book.append('</bodymatter>')
    write(os.path.join(folder, base + ".xml"), """<?xml version="1.0" encoding="utf-8"?>
<dtbook xmlns="http://www.daisy.org/z3986/2005/dtbook/" version="2005-3" xml:lang="%s">
<head>
<meta name="dtb:uid" content="%s"/>
<meta name="dc:Title" content="%s"/>
<meta name="dc:Creator" content="%s"/>
</head>
<book>
%s
</book>
</dtbook>
""" % (meta["language"], uid, E(meta["title"]), E(meta["creator"]), "\n".join(book)))
    write(os.path.join(folder, "navigation.ncx"), """<?xml version="1.0" encoding="utf-8"?>
<ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1" xml:lang="%s">
<head>
<meta name="dtb:uid" content="%s"/>
<meta name="dtb:depth" content="1"/>
<meta name="dtb:generator" content="stand-in book generator"/>
<meta name="dtb:totalPageCount" content="0"/>
<meta name="dtb:maxPageNumber" content="0"/>
</head>
<docTitle><text>%s</text></docTitle>
<docAuthor><text>%s</text></docAuthor>
<navMap>
%s
</navMap>
</ncx>
""" % (meta["language"], uid, E(meta["title"]), E(meta["creator"]), "\n".join(nav)))
    write(os.path.join(folder, base + ".opf"), """<?xml version="1.0" encoding="utf-8"?>
<package xmlns="http://openebook.org/namespaces/oeb-package/1.0/" unique-identifier="uid">
<metadata>
<dc-metadata xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:oebpackage="http://openebook.org/namespaces/oeb-package/1.0/">
<dc:Title>%s</dc:Title>
<dc:Creator>%s</dc:Creator>
<dc:Date>%s</dc:Date>
<dc:Publisher>%s</dc:Publisher>
<dc:Subject>%s</dc:Subject>
<dc:Description>%s</dc:Description>
<dc:Identifier id="uid">%s</dc:Identifier>
<dc:Language>%s</dc:Language>
<dc:Format>ANSI/NISO Z39.86-2005</dc:Format>
</dc-metadata>
<x-metadata>
<meta name="dtb:multimediaType" content="audioFullText"/>
<meta name="dtb:multimediaContent" content="audio,text"/>
<meta name="dtb:totalTime" content="%s"/>
<meta name="dtb:narrator" content="espeak-ng"/>
</x-metadata>
</metadata>
<manifest>
<item id="opf" href="%s.opf" media-type="text/xml"/>
<item id="ncx" href="navigation.ncx" media-type="application/x-dtbncx+xml"/>
<item id="dtbook" href="%s.xml" media-type="application/x-dtbook+xml"/>
%s
</manifest>
<spine>
%s
</spine>
</package>
""" % (E(meta["title"]), E(meta["creator"]), meta["date"], E(meta["publisher"]), E(meta["subject"]),
       E(meta["description"]), uid, meta["language"], hms(elapsed), base, base, "\n".join(manifest), "\n".join(spine)))


def epub(folder, meta, chapters):
    write(os.path.join(folder, "mimetype"), "application/epub+zip")
    write(os.path.join(folder, "META-INF", "container.xml"), """<?xml version="1.0" encoding="UTF-8"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
<rootfiles>
<rootfile full-path="EPUB/package.opf" media-type="application/oebps-package+xml"/>
</rootfiles>
</container>
""")
    items, refs, navs = [], [], []
    for n, (title, paras) in enumerate(chapters, 1):
        name = "chapter-%d.xhtml" % n
        items.append('<item id="c%d" href="%s" media-type="application/xhtml+xml"/>' % (n, name))
        refs.append('<itemref idref="c%d"/>' % n)
        navs.append('<li><a href="%s">%s</a></li>' % (name, E(title)))
        write(os.path.join(folder, "EPUB", name), """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" xml:lang="%s" lang="%s">
<head><title>%s</title></head>
<body>
<section epub:type="chapter">
<h1>%s</h1>
%s
</section>
</body>
</html>
""" % (meta["language"], meta["language"], E(title), E(title), "\n".join("<p>%s</p>" % E(p) for p in paras)))
    write(os.path.join(folder, "EPUB", "nav.xhtml"), """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops" xml:lang="%s" lang="%s">
<head><title>%s</title></head>
<body>
<nav epub:type="toc" id="toc">
<h1>Contents</h1>
<ol>
%s
</ol>
</nav>
</body>
</html>
""" % (meta["language"], meta["language"], E(meta["title"]), "\n".join(navs)))
    write(os.path.join(folder, "EPUB", "package.opf"), """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="uid" xml:lang="%s">
<metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
<dc:identifier id="uid">%s</dc:identifier>
<dc:title>%s</dc:title>
<dc:creator>%s</dc:creator>
<dc:language>%s</dc:language>
<dc:date>%s</dc:date>
<dc:publisher>%s</dc:publisher>
<dc:subject>%s</dc:subject>
<dc:description>%s</dc:description>
<meta property="dcterms:modified">%sT00:00:00Z</meta>
</metadata>
<manifest>
<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>
%s
</manifest>
<spine>
%s
</spine>
</package>
""" % (meta["language"], meta["id"], E(meta["title"]), E(meta["creator"]), meta["language"], meta["date"],
       E(meta["publisher"]), E(meta["subject"]), E(meta["description"]), meta["date"], "\n".join(items), "\n".join(refs)))


def pdf(path, meta, lines):
    def s(t):
        return t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    stream = "BT\n/F1 18 Tf\n72 760 Td\n(%s) Tj\n/F1 12 Tf\n" % s(meta["title"])
    for line in lines:
        stream += "0 -24 Td\n(%s) Tj\n" % s(line)
    stream += "ET\n"
    objs = [
        "<< /Type /Catalog /Pages 2 0 R /Lang (%s) >>" % meta["language"],
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Length %d >>\nstream\n%sendstream" % (len(stream.encode("latin-1")), stream),
        "<< /Title (%s) /Author (%s) /Subject (%s) /Keywords (%s) /CreationDate (D:%s000000) >>"
        % (s(meta["title"]), s(meta["creator"]), s(meta["description"]), s(meta["subject"]), meta["date"].replace("-", "")),
    ]
    out = b"%PDF-1.4\n"
    offsets = []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i, o)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)).encode("latin-1")
    for off in offsets:
        out += ("%010d 00000 n \n" % off).encode("latin-1")
    out += ("trailer\n<< /Size %d /Root 1 0 R /Info 6 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode("latin-1")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(out)


PUB = "Stand-in Library"

daisy202(os.path.join(OUT, "lighthouse-keeper"), dict(
    id="lighthouse-keeper", title="The Lighthouse Keeper", creator="Mira Jansen", date="2026-11-20",
    language="en", publisher=PUB, subject="Fiction",
    description="A keeper keeps the lamp burning through one stormy night."), [
    ("The Lighthouse Keeper, by Mira Jansen.", []),
    ("Chapter one. The storm.", ["The wind rose, and Ada lit the lamp."]),
    ("Chapter two. Morning.", ["At dawn the sea was calm again."]),
])

daisy202(os.path.join(OUT, "small-garden"), dict(
    id="small-garden", title="A Small Garden", creator="Tom Peeters", date="2026-10-02",
    language="en", publisher=PUB, subject="Nonfiction",
    description="Short advice on growing vegetables in a small space."), [
    ("A Small Garden, by Tom Peeters.", []),
    ("Seeds.", ["Sow the seeds in spring, in warm soil."]),
], print_pages=[("1", 1, 0), ("2", 2, 1)])

daisy202(os.path.join(OUT, "night-owl"), dict(
    id="night-owl", title="The Night Owl", creator="Ines Maes", date="2026-07-10",
    language="en", publisher=PUB, subject="Children",
    description="An owl counts the stars; some of its lines are printed only, not read aloud."), [
    ("The Night Owl, by Ines Maes.", []),
    ("Chapter one. The stars.", [("text", "The owl counted the stars one by one."), ("page", "2"), "Then she slept."]),
])

daisy3(os.path.join(OUT, "rivers-north"), dict(
    id="rivers-north", title="Rivers of the North", creator="Lena Vos", date="2026-12-01",
    language="en", publisher=PUB, subject="Nonfiction",
    description="A short tour of the great northern rivers."), [
    ("Rivers of the North.", []),
    ("The long river.", ["It runs a thousand miles to the cold sea."]),
])

epub(os.path.join(OUT, "quiet-fox"), dict(
    id="quiet-fox", title="The Quiet Fox", creator="Sara Lind", date="2026-09-15", language="en",
    publisher=PUB, subject="Children", description="A fox who never makes a sound finds a friend."), [
    ("The Fox", ["In the wood lived a fox who never made a sound.", "Every night she walked the same path."]),
    ("The Friend", ["One night an owl called out to her.", "From then on they walked the path together."]),
])

pdf(os.path.join(OUT, "bread-at-home", "bread-at-home.pdf"), dict(
    title="Bread at Home", creator="Piet Claes", date="2026-08-01", subject="Cooking", language="en",
    description="One simple loaf, step by step."), [
    "Mix flour, water, salt and yeast.", "Knead for ten minutes, then let it rise.", "Bake for forty minutes."])

herald = os.path.join(OUT, "weekly-herald")
write(os.path.join(herald, "periodical.properties"),
      "# The periodical itself: each subfolder is one edition (a DAISY book).\n"
      "title=The Weekly Herald\npublisher=%s\nlanguage=en\ndescription=Local news, read aloud every week.\n" % PUB)
for date, spoken, head, sent in [("2026-12-04", "December fourth", "Town hall opens.", "The new town hall opened on Monday."),
                         ("2026-12-11", "December eleventh", "Snow arrives.", "The first snow fell on Tuesday night.")]:
    daisy202(os.path.join(herald, date), dict(
        id="weekly-herald-" + date, title="The Weekly Herald " + date, creator="The Weekly Herald",
        date=date, language="en", publisher=PUB, subject="Newspaper",
        description="Edition of " + date + "."), [
        ("Weekly Herald, " + spoken + ".", []),
        (head, [sent]),
    ])
