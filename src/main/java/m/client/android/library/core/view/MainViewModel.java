/*
 * Holds screen state in a ViewModel so that it outlives configuration changes. The current URL is
 * exposed read-only as LiveData, while the two ints are plain fields.
 */
package m.client.android.library.core.view;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** What the web screen needs to rebuild its WebView: the last URL and the flipper position. */
public class MainViewModel extends ViewModel {
    private final MutableLiveData<String> currentUrl = new MutableLiveData<>();
    private int lastVisitedPage;
    private int flipperIndex;

    public LiveData<String> getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String url) {
        // setValue must run on the main thread; active observers then receive the new URL.
        currentUrl.setValue(url);
    }

    public void setLastVisitedPage(int page) {
        lastVisitedPage = page;
    }

    public void setFlipperIndex(int index) {
        flipperIndex = index;
    }
}
