/*
 * Builds the heading tree of the cached Daisy book for the table of contents and marks the heading
 * that holds the current playback time. The constructor turns the book's navigation elements into
 * a flat list of indexed Headings and flags the playing one from the cached elapsed time.
 * buildTree then nests them by level and expands the path to the playing heading. initialize
 * renders the tree and the playing node, and select posts the chosen heading's flat index before
 * switching to the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.toc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class HeadingController extends BaseController implements IHeadingController {
	private final UIHandler uiHandler;
	private List<TreeNode<Heading>> headings;
	private TreeNode<Heading> currentlyPlayingHeading;

	public HeadingController(UIHandler uiHandler) {
		this.uiHandler = uiHandler;
		init();
	}

	public void initialize() {
		this.uiHandler.renderHeadings(headings);
		this.uiHandler.renderPosition(currentlyPlayingHeading);
	}

	@Override
	public void select(Heading selectedHeading) {
		RxBus.getInstance().post(new HeadingController.BookHeadingNavigatedEvent(selectedHeading.getIndex()));
		uiHandler.renderReader();
	}

	private void init() {
		this.headings = new ArrayList<>();

		// A missing elapsed time counts as 0, which matches the first heading whenever its
		// duration is not negative.
		int time = Cache.get(Key.DAISY_ELAPSED_TIME) == null ? 0 : (int) Cache.get(Key.DAISY_ELAPSED_TIME);
		Readable readable = (Readable) Cache.get(Key.READABLE);
		if (readable instanceof DaisyReadable) {
			DaisyReadable daisyReadable = (DaisyReadable) readable;
			AsyncDaisyBook daisyBook = (AsyncDaisyBook) daisyReadable.source;
			List<NavigationElement> navigationElements = daisyBook.getNavigationElements(daisyReadable.content.getParseInfo());
			List<Heading> flatHeadings = new ArrayList<>();

			for (int i = 0, elapsed = 0; i < navigationElements.size(); i++) {
				flatHeadings.add(new Heading(i, navigationElements.get(i)));

				// Both ends are inclusive, so at a boundary two headings match. With durations 10
				// and 20 and time 10, heading 0 spans 0 to 10 and heading 1 spans 10 to 30;
				// buildTree keeps the later one as currentlyPlayingHeading.
				if (elapsed <= time && (elapsed + navigationElements.get(i).getDuration()) >= time) {
					flatHeadings.get(flatHeadings.size() - 1).setCurrentlyPlaying(true);
				}

				elapsed += navigationElements.get(i).getDuration();
			}

			headings = buildTree(flatHeadings);
		}
	}

	/**
	 * Nests headings by level in list order. The first heading's level sets the root level, and
	 * any later heading at that level starts a new root. Otherwise a deeper heading becomes a
	 * child of the previous one, an equal one becomes its sibling, and a shallower one climbs to
	 * the first ancestor with a lower level. Levels 1,2,3,2,1 give root A with child B (which
	 * holds C) and child D, then root E.
	 */
	private List<TreeNode<Heading>> buildTree(List<Heading> flatHeadings) {
		List<TreeNode<Heading>> rootElements = new ArrayList<>();
		TreeNode<Heading> current = null;
		int level = -1;

		for (Heading f : flatHeadings) {
			if (rootElements.isEmpty() || f.getLevel() == level) {
				current = new TreeNode<>(f);
				rootElements.add(current);
				level = f.getLevel();
			} else {
				TreeNode<Heading> node = new TreeNode<>(f);

				if (f.getLevel() > current.getItem().getLevel()) {
					current.addChild(node);
					node.setParent(current);
				} else if (f.getLevel() == current.getItem().getLevel()) {
					current.getParent().addChild(node);
					node.setParent(current.getParent());
				} else {
					while (current.getItem().getLevel() >= node.getItem().getLevel()) {
						current = current.getParent();
					}

					node.setParent(current);
					current.addChild(node);
				}

				// Expands the playing node and every ancestor, so it is visible when the tree is
				// drawn.
				if (f.isCurrentlyPlaying()) {
					TreeNode<Heading> currentThing = node;

					while (currentThing != null) {
						currentThing.setExpanded(true);
						currentThing = currentThing.getParent();
					}
					currentlyPlayingHeading = node;
				}

				current = node;
			}

			if (f.isCurrentlyPlaying()) {
				current.setExpanded(true);
				currentlyPlayingHeading = current;
			}
		}

		return rootElements;
	}

	public interface UIHandler {
		void renderHeadings(List<TreeNode<Heading>> headings);

		void renderPosition(TreeNode<Heading> currentHeading);

		void renderReader();
	}

	public static class BookHeadingNavigatedEvent {
		public int index;

		public BookHeadingNavigatedEvent(int index) {
			this.index = index;
		}
	}
}
