/*
 * Holds one process-wide list of live activities, so all of them can be finished at once.
 */
package cn.sh.company.jianrenwang.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every BaseActivity adds itself on create and removes itself on destroy.
 */
public class ActivityStackManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final ActivityStackManager instance = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Iterates a copy so a removeActivity call during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared so later removals from onDestroy find nothing left.
        activities.clear();
    }
}
