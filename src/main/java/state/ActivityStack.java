/*
 * Keeps a static, duplicate-free stack of the activities registered through addActivity, plus a
 * current activity that is set separately, and can finish every tracked activity at once.
 * finishAll only calls finish on each entry; an entry leaves the stack only through
 * removeActivity.
 */
package state;

import android.app.Activity;
import android.content.Intent;

import java.util.Stack;

public class ActivityStack {
  private static volatile ActivityStack instance;
  private static Stack<Activity> activities = new Stack<>();

  private ActivityStack() {
  }

  private Activity currentActivity;

  public static synchronized ActivityStack getInstance() {
    if (instance == null) {
      synchronized (ActivityStack.class) {
        if (instance == null)
          instance = new ActivityStack();
      }
    }
    return instance;
  }

  public void addActivity(Activity activity) {
    if(!activities.contains(activity)) {
      activities.add(activity);
    }
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public void removeActivity(Activity activity) {
    if(activities == null) {
      return;
    }
    if(activities.contains(activity)) {
      activities.remove(activity);
    }
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Walks from top to bottom and skips null entries. The top entry is marked with login_success,
   * and each entry gets stack_size true when more than one was tracked: three entries give true,
   * one gives false. Passing zero for both animations turns off the transition.
   */
  public void finishAll() {
    int size = activities.size();
    int topIndex = size - 1;
    int i;
    for (i = size - 1; i >= 0; i--) {
      if (activities.get(i) == null) {
        continue;
      }
      Activity activity = activities.get(i);
      if (topIndex == i) {
        activity.getIntent().putExtra("login_success", true);
      }
      Intent intent = activity.getIntent();
      intent.putExtra("stack_size", size > 1);
      activity.finish();
      activity.overridePendingTransition(0, 0);
    }
  }

  /**
   * An empty stack makes lastElement throw, so the current activity that was set separately is
   * returned instead.
   */
  public Activity getTopActivity() {
    try {
      return activities.lastElement();
    }catch (Exception e){
      return currentActivity;
    }
  }

  public int getActivityCount() {
    return activities == null ? 0 : activities.size();
  }
}
