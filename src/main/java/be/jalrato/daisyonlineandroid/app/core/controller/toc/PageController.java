/*
 * Lists the page targets of the cached Daisy book and turns a choice into a page navigation event.
 * The constructor copies each page element with its list position as index. The list stays empty
 * when the cached readable is not a DaisyReadable. initialize renders the list, and select posts
 * the chosen index before switching to the reader.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.toc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IPageController;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.readable.Readable;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;

import java.util.ArrayList;
import java.util.List;

public class PageController extends BaseController implements IPageController {
	private final UIHandler uiHandler;
	private List<NavigationPageElement> pages;

	public PageController(UIHandler uiHandler) {
		this.uiHandler = uiHandler;
		init();
	}

	public void initialize() {
		uiHandler.renderPageList(pages);
	}

	@Override
	public void select(NavigationPageElement selectedPage) {
		RxBus.getInstance().post(new BookPageNavigatedEvent(selectedPage.getIndex()));
		uiHandler.renderReader();
	}

	private void init() {
		pages = new ArrayList<>();
		Readable readable = (Readable) Cache.get(Key.READABLE);
		if (readable instanceof DaisyReadable) {
			DaisyReadable daisyReadable = (DaisyReadable) readable;
			AsyncDaisyBook daisyBook = (AsyncDaisyBook) daisyReadable.source;
			List<NavigationPageElement> navigationElements = daisyBook.getNavigationPageElements();

			for (int i = 0; i < navigationElements.size(); i++) {
				// Each element is wrapped with i, so a selection reports its position in this
				// list, and select sends that as the page index.
				pages.add(new NavigationPageElement(i, navigationElements.get(i)));
			}
		}
	}

	public interface UIHandler {
		void renderPageList(List<NavigationPageElement> pages);

		void renderReader();
	}

	public static class BookPageNavigatedEvent {
		public int index;

		public BookPageNavigatedEvent(int index) {
			this.index = index;
		}
	}
}
