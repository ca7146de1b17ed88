/*
 * Tracks the framework's open screens in one shared list, with the oldest at index 0 and the
 * current screen last. Every list access is synchronized, so screens may register from any thread.
 * Naming, hiding the loading dialog and logging all read the list through the same accessors.
 */
package m.client.android.library.core.managers;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;

/** The stack of the framework's screens, oldest first; the screens add and remove themselves. */
public class ActivityHistoryManager {
    private static final ActivityHistoryManager instance = new ActivityHistoryManager();
    private final List<Activity> history = new ArrayList<>();

    public static ActivityHistoryManager getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        // Removing first keeps each screen in the list only once, so adding a screen that is
        // already present moves it to the top.
        history.remove(activity);
        history.add(activity);
    }

    public synchronized void remove(Activity activity) {
        history.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        // Null when no screen is registered.
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public synchronized int getActivityHistoryCount() {
        return history.size();
    }

    public synchronized Activity getCurrentActivityByIndex(int index) {
        // An index out of range, negatives included, gives null instead of throwing.
        return index >= 0 && index < history.size() ? history.get(index) : null;
    }

    /** The page of a web screen, else the class name. */
    public synchronized String getCurrentAcitvityName(int index) {
        Activity activity = getCurrentActivityByIndex(index);
        if (activity instanceof AbstractActivity && ((AbstractActivity) activity).screenName != null) {
            return ((AbstractActivity) activity).screenName;
        }
        // An index out of range gives "".
        return activity == null ? "" : activity.getClass().getName();
    }

    public void removeLoadingDialog() {
        Activity top = getTopActivity();
        if (top != null) {
            CommonLibUtil.hideLoadingProgress(top);
        }
    }

    public synchronized void printStack() {
        // Prints the top first. With three screens the lines read [3], [2], [1], each number being
        // the 1-based position counted from the oldest.
        for (int i = history.size() - 1; i >= 0; i--) {
            PLog.i("ActivityHistory", "[" + (i + 1) + "] " + getCurrentAcitvityName(i));
        }
    }
}
