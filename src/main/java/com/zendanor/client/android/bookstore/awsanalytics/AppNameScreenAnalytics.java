/*
 * Records user interactions through Amazon Mobile Analytics for the screens of the bookstore
 * Android app. Each event method follows the same pattern. It fetches an AWSEvents instance, and
 * only when that instance exposes a mobile analytics manager does it create a named event tagged
 * with the screen name. It then attaches common, display, book or caller-supplied attributes, and
 * sometimes a TouchScreen model holding screen size, gesture type and orientation, before
 * recording the event through the manager's event client. The awsEvents field is shared state:
 * several methods overwrite it with AWSEvents.getInstance(activity), while appClosed and isNull
 * read whatever it last held. The ServiceClient fetched in the constructor only supplies the
 * signed-up flag.
 */
package com.zendanor.client.android.bookstore.awsanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.TouchScreen;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.HashMap;

/**
 * Mobile Analytics class
 */
public class AppNameScreenAnalytics {
    /**
     * Set by the constructor. ClickEventWithAttr, ClickEvents, menuItemClickEvent,
     * navigationDrawerClickEvent and menuItemClickEventWithAttr overwrite it with
     * AWSEvents.getInstance(activity), so appClosed and isNull see the value from the most recent
     * of those calls, or the constructor's value if none has run.
     */
    private AWSEvents awsEvents;
    /**
     * Used for display size, orientation, view lookups by menu item id, display attributes and
     * fetching AWSEvents instances.
     */
    private Activity activity;
    /**
     * Its only use here is isSignedUp(), which feeds the boolean argument of the two-argument
     * addCommonAttribute.
     */
    private ServiceClient client;

    /**
     * Constructor
     * 
     * @param awsEvents
     *            object of class AWSEvents
     * @param activity
     *            activity context
     */
    public AppNameScreenAnalytics(AWSEvents awsEvents, Activity activity) {
        // Stored as given, with no null check; appClosed dereferences this field directly, so it
        // needs a non-null value unless an event method has replaced it first.
        this.awsEvents = awsEvents;
        this.activity = activity;
        // Fetched once so that each later event can read the signed-up state without another
        // lookup.
        client = BookstoreClient.getInstance(activity);
    }

    /**
     * this method is used to create the click event with attributes
     * 
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param attributes
     *            attributes
     */
    public void ClickEventWithAttr(String screenName, String eventName, HashMap<String, String> attributes) {
        // Replaces the shared field with an instance from the activity, so this call does not
        // depend on what the constructor received.
        awsEvents = AWSEvents.getInstance(activity);
        TouchScreen touchModel = new TouchScreen();
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        // When no analytics manager is available, nothing is built or recorded; only the two log
        // lines above run.
        if (awsEvents.getMobileAnalyticsManager() != null) {
            // The screen name is attached when the event is created, before any other attribute.
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding common attributes to event
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? true : false);
            // A null map skips this step. HashMap iteration order is unspecified, so the remaining
            // keys are added in no fixed order.
            if (attributes != null) {
                for (String key : attributes.keySet()) {
                    // Only the key "totalSearchResults" becomes a numeric metric; every other key
                    // becomes a string attribute. For example, the value "42" is recorded as the
                    // metric 42.0.
                    if(key.equals("totalSearchResults")){
                        try {
                            // If the value cannot be parsed (for example "abc", or a null value),
                            // the exception is caught and its stack trace printed. That key is
                            // left off the event, and the loop continues with the other keys.
                            event.withMetric(key, Double.parseDouble(attributes.get(key)));
                            Log.i("ContentValues", "Events------ withMetric " + Double.parseDouble(attributes.get(key)));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        event.addAttribute(key, attributes.get(key));
                    }

                }
            }
               // The gesture value passed is the four-letter string "null", not a null reference.
               awsEvents.addDisplayAttributes(event,activity);
               awsEvents.addGestureAttributes(event,"null");

            // Hands the finished event to the manager's event client; any exception thrown earlier
            // in this block means nothing is recorded.
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }
    }

    /**
     * this method is used to create the click event
     * 
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param view
     *            the view
     */
    public void ClickEvents(String screenName, final String eventName,
            View view) {
        // Refreshes the shared field from the activity, as ClickEventWithAttr does.
        awsEvents = AWSEvents.getInstance(activity);
        // Final so that the anonymous touch listener below can capture it and write into it.
        final TouchScreen touchModel = new TouchScreen();
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding common attributes to event
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? true : false);

            // The TouchScreen model gathers screen name, size, gesture type, orientation and touch
            // coordinates, then goes to addTouchScreenEvents.
            touchModel.setScreenName(screenName);

            // getSize fills the Point with the default display's size in pixels. On a 1080 by 1920
            // display, the model gets the strings "1080" and "1920".
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Concatenating with "" turns each int into its decimal string, the form these
            // TouchScreen setters take.
            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Plain clicks are tagged "Touch"; the bookshelf and catalog menu methods tag their
            // events "LongPress" instead.
            touchModel.setGestureType("Touch");
            // With no view, no listener is installed and the coordinates are never set.
            if (view != null) {
                // Replaces any touch listener the view already had, and stays on the view after
                // this method returns. On each later touch it writes the view-relative coordinates
                // from MotionEvent.getX and getY into this same touchModel.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+ event.getY());


                        // Returning false leaves the touch unconsumed, so the view's own click and
                        // touch handling still runs.
                        return false;
                    }
                });
            }
            // Any orientation other than landscape, including an undefined one, is reported as
            // "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // Touch data is the last thing added before recording; this method never calls
            // addDisplayAttributes or addGestureAttributes.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }
    }

    /**
     * this method is used to create the appclosed user activity event
     * 
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     *
     */
    public void appClosed(String screenName, String eventName) {
        // Reads the shared field without refreshing it, so it uses the constructor's instance or
        // the one stored by the last method that refreshed it.
        if (awsEvents.getMobileAnalyticsManager() != null) {
            try {

                // Only InitializationException is caught; building, attributing, recording and
                // logging all run inside the try.
                final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                        .getEventClient().createEvent(eventName)
                        .withAttribute("screenName", screenName);
                // adding common attributes to event
                awsEvents.addCommonAttribute(event);
                // The common attributes above use the one-argument overload, which takes no
                // signed-up flag. Display attributes come from the stored activity.
                awsEvents.addDisplayAttributes(event,activity);
                awsEvents.getMobileAnalyticsManager().getEventClient()
                        .recordEvent(event);
                // Logged only after recordEvent returns without throwing.
                Log.d("AWS","eventname="+eventName+" screenname = "+screenName);

            } catch (InitializationException ex) {
                // On an initialization failure, the error is logged under the activity's class
                // name and no event is recorded.
                Log.e(this.activity.getClass().getName(),
                        "Failed to initialize Amazon Mobile Analytics", ex);
            }
        }
    }

    /**
     * this method is used to create the app open user activity event
     * 
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param awsEvents
     *            AWSEvents instance
     *
     */
    public void appOpen(String screenName, String eventName,
            AWSEvents awsEvents, Context context) {
        // Uses the awsEvents parameter, which shadows the field and leaves it unchanged. A null
        // parameter, or a missing manager, makes the call do nothing.
        if (awsEvents != null) {
            if (awsEvents.getMobileAnalyticsManager() != null) {
                try {
                    final AnalyticsEvent event = awsEvents
                            .getMobileAnalyticsManager().getEventClient()
                            .createEvent(eventName)
                            .withAttribute("screenName", screenName);
                    // adding common attributes to event
                    awsEvents.addCommonAttribute(event);
                    // Display attributes come from the given context rather than the stored
                    // activity.
                    awsEvents.addDisplayAttributes(event,context);
                    // Passes the literal string "null" as the gesture value, as ClickEventWithAttr
                    // does.
                    awsEvents.addGestureAttributes(event,"null");

                    awsEvents.getMobileAnalyticsManager().getEventClient()
                            .recordEvent(event);
                    Log.d("AWS","eventname="+eventName+" screenname = "+screenName);
                } catch (InitializationException ex) {
                    // The failure is logged under the context's class name, so context must be
                    // non-null on this path.
                    Log.e(context.getClass().getName(),
                            "Failed to initialize Amazon Mobile Analytics", ex);
                }
            }
        }
    }

    /**
     *
     * @return true if analytics is not null else false
     */
    public boolean isNull() {
        // True when the shared field holds an instance, false when it is null. For example, a
        // constructor given null, with no refreshing method run since, yields false.
        if (awsEvents == null)
            return false;
        else
            return true;
    }

    /**
     * this method is used to create an event to log when a menu is clicked
     * 
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param menu
     *            menu item
     */
    public void menuItemClickEvent(String screenName, String eventName,
            MenuItem menu) {
        // Refreshes the shared field from the activity before the menu item is used.
        awsEvents = AWSEvents.getInstance(activity);
        // Looks up an activity view whose id equals the menu item's id. findViewById returns null
        // when no view has that id, and the listener step below is then skipped. menu itself must
        // be non-null.
        View view = activity.findViewById(menu.getItemId());
        TouchScreen touchModel = new TouchScreen();
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        // Nothing is recorded without a manager, although the view lookup above has already run.
        if (awsEvents.getMobileAnalyticsManager() != null) {
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding common attributes to event
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? true : false);

            // From here on, the touch model is filled exactly as in ClickEvents: screen name,
            // pixel size as strings, "Touch", then orientation.
            touchModel.setScreenName(screenName);

            // Size comes from the default display, so it is the same for every menu item.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Menu clicks are tagged "Touch", not "LongPress".
            touchModel.setGestureType("Touch");

            // Installed only when a view with the menu item's id exists in the activity.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+ event.getY());


                        // Returning false leaves the touch for the view's own handlers.
                        return false;
                    }
                });
            }
            // Anything other than landscape is reported as "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // The event gets the signed-up common attributes and the touch model, but no display
            // or gesture attributes.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }
    }

    /**
     * this method is used to create an event while clicking on navigation
     * drawer
     * 
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param menu
     *            menu item
     */
    public void navigationDrawerClickEvent(String screenName,
            String eventName, MenuItem menu) {
        // Refreshes the shared field, as menuItemClickEvent does; the two methods build the same
        // event.
        awsEvents = AWSEvents.getInstance(activity);
        // The drawer item's view is found by the menu item's id; a miss returns null and no
        // listener is set.
        View view = activity.findViewById(menu.getItemId());
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        TouchScreen touchModel = new TouchScreen();
        // Without a manager, the method ends after logging and creating the model.
        if (awsEvents.getMobileAnalyticsManager() != null) {
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding common attributes to event
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? true : false);

            // Fills the same TouchScreen fields as the other touch methods.
            touchModel.setScreenName(screenName);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Drawer clicks are tagged "Touch".
            touchModel.setGestureType("Touch");
            // The listener only updates touchModel on later touches of the found view.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+ event.getY());


                        // Unconsumed, so the drawer's own item handling still receives the touch.
                        return false;
                    }
                });
            }
            // Non-landscape orientations become "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // No display or gesture attributes are added for drawer clicks.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }
    }

    /**
     * Fetches its own instance from the given context and leaves the shared field untouched.
     */
    public void pauseMobileAnalyticsSession(Context context) {
        AWSEvents awsEvents = AWSEvents.getInstance(context);
        awsEvents.pauseMobileAnalyticsSession();
    }

    /**
     * Counterpart of pauseMobileAnalyticsSession, using the same context lookup and likewise
     * leaving the shared field alone.
     */
    public void resumeMobileAnalyticsSession(Context context) {
        AWSEvents awsEvents = AWSEvents.getInstance(context);
        awsEvents.resumeMobileAnalyticsSession();
    }

    /**
     * this method is used to create event when a book is clicked inside the
     * bookshelf
     *
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param view
     *            clicked view
     */
    public void bookshelfBookClickEvent(String screenName,
                                        final String eventName,
                                        View view,
                                        ShelfItem feed) {
        // A local variable, so the shared field keeps its previous value after this call.
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchModel = new TouchScreen();
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        // feed is read only inside this block, so it must be non-null whenever a manager exists.
        if (awsEvents.getMobileAnalyticsManager() != null) {

            // The book id is set on the AWSEvents instance before the event is created, and
            // addBookId also puts it on the event.
            awsEvents.setBookId(feed.getId());
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding book attributes to event
            awsEvents.addBookId(event,feed.getId());
            // Display attributes and file format are added before the touch model is filled.
            awsEvents.addDisplayAttributes(event,activity);
            awsEvents.addFileFormat(event,feed.getFormat());

            touchModel.setScreenName(screenName);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Bookshelf clicks are tagged "Touch".
            touchModel.setGestureType("Touch");
            // The flag is false only for book types 13 and 16: type 13 gives false, type 5 gives
            // true. The client's signed-up state is not consulted here.
            awsEvents.addCommonAttribute(event, (feed.getBookType() != 13 && feed.getBookType() != 16) ? true : false);
            // A null view leaves the coordinates unset.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+ event.getY());


                        // Returning false keeps the bookshelf item's own touch handling working.
                        return false;
                    }
                });
            }
            // Non-landscape orientations are reported as "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // Touch data is added after the book, display, format and common attributes.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }

    }

    /**
     * this method is used to create event when a menu is clicked inside the
     * bookshelf
     *
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param menu
     *            clicked menu
     */
    public void bookshelfBookMenuClickEvent(String screenName,
                                            final String eventName,
                                            MenuItem menu,
                                            ShelfItem feed,
                                            HashMap<String, String> attributes) {
        // Local instance; the shared field is not changed.
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchModel = new TouchScreen();
        // The view is found by the menu item's id and may be null; menu must be non-null.
        View view = activity.findViewById(menu.getItemId());
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        if (awsEvents.getMobileAnalyticsManager() != null) {

            // feed must be non-null once a manager exists; its id goes on both the AWSEvents
            // instance and the event.
            awsEvents.setBookId(feed.getId());
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding book attributes to event
            awsEvents.addBookId(event,feed.getId());
            awsEvents.addDisplayAttributes(event,activity);
            awsEvents.addFileFormat(event,feed.getFormat());
            // Every caller attribute is added as a string. Unlike ClickEventWithAttr, there is no
            // metric case, so "totalSearchResults" stays a string here. A null map is skipped.
            if (attributes != null) {
                for (String key : attributes.keySet()) {

                    event.addAttribute(key, attributes.get(key));

                }
            }

            touchModel.setScreenName(screenName);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Menu actions on a bookshelf item are tagged "LongPress".
            touchModel.setGestureType("LongPress");
            // The common-attribute flag is always true here, whatever the book type or signed-up
            // state.
            awsEvents.addCommonAttribute(event, true);
            // Skipped when no view matches the menu item's id.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+event.getY());

                        // Unconsumed, so the found view's handlers still run.
                        return false;
                    }
                });
            }
            // Non-landscape orientations are reported as "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // Touch data follows the caller's attributes and the common attributes.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }

    }

    /**
     * this method is used to create an event for book click inside the
     * catalogue
     *
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param view
     *            clicked view
     */
    public void catalogBookClickEvent(String screenName, final String eventName,
                                      View view,
                                      CatalogItem feed) {
        // Local instance, so the shared field is not changed.
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchModel = new TouchScreen();
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        // feed is used only when a manager exists, and must then be non-null.
        if (awsEvents.getMobileAnalyticsManager() != null) {

            // Same book-id handling as the bookshelf methods, but the id comes from a CatalogItem.
            awsEvents.setBookId(feed.getId());
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding book attributes to event
            awsEvents.addBookId(event,feed.getId());
            // Display attributes and file format precede the touch model.
            awsEvents.addDisplayAttributes(event,activity);
            awsEvents.addFileFormat(event,feed.getFormat());

            touchModel.setScreenName(screenName);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Catalog clicks are tagged "Touch".
            touchModel.setGestureType("Touch");
            // Uses the client's signed-up state, whereas bookshelfBookClickEvent derives the flag
            // from the book type.
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? true : false);
            // A null view leaves the coordinates unset.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+ event.getY());


                        // Unconsumed, so the catalog item's own handling still runs.
                        return false;
                    }
                });
            }
            // Non-landscape orientations are reported as "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // Touch data is added last, just before recording.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }

    }

    /**
     * this method is used to create an event for long press inside the catalogue
     *
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param menu
     *            clicked menu
     */
    public void catalogBookMenuClickEvent(String screenName,
                                          final String eventName,
                                          MenuItem menu,
                                          CatalogItem feed,
                                          HashMap<String, String> attributes) {
        // Local instance; the shared field is not changed.
        AWSEvents awsEvents = AWSEvents.getInstance(activity);
        final TouchScreen touchModel = new TouchScreen();
        // View lookup by the menu item's id, which may return null.
        View view = activity.findViewById(menu.getItemId());
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        if (awsEvents.getMobileAnalyticsManager() != null) {

            // feed must be non-null when a manager exists.
            awsEvents.setBookId(feed.getId());
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding book attributes to event
            awsEvents.addBookId(event,feed.getId());
            // This is the only method that adds both the "null" gesture attributes and a touch
            // model with gesture type "LongPress" to the same event.
            awsEvents.addGestureAttributes(event,"null");
             awsEvents.addDisplayAttributes(event,activity);
                    awsEvents.addFileFormat(event,feed.getFormat());


            // Caller attributes are all added as strings; a null map is skipped.
            if (attributes != null) {
                for (String key : attributes.keySet()) {

                    event.addAttribute(key, attributes.get(key));

                }
            }

            // The touch model is filled the same way as in the other methods.
            touchModel.setScreenName(screenName);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Catalog menu actions are tagged "LongPress".
            touchModel.setGestureType("LongPress");
            // Uses the client's signed-up state, whereas bookshelfBookMenuClickEvent always passes
            // true.
            awsEvents.addCommonAttribute(event, client.isSignedUp() ? true : false);
            // Skipped when no view matches the menu item's id.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+ event.getY());


                        // Unconsumed, so the view's own handlers still run.
                        return false;
                    }
                });
            }
            // Non-landscape orientations are reported as "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // The event now carries book, gesture, display, format, caller, common and touch
            // attributes.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }

    }

    /**
     * this method is used to create an event while clicking on a menu item
     * with attributes
     *
     * @param screenName
     *            current screen name
     * @param eventName
     *            name of the event
     * @param menu
     *            menu item
     * @param attributes
     *            attributes
     */
    public void menuItemClickEventWithAttr(String screenName,
                                           String eventName,
                                           MenuItem menu,
                                           HashMap<String, String> attributes) {
        // Refreshes the shared field from the activity.
        awsEvents = AWSEvents.getInstance(activity);
        // View lookup by the menu item's id; it may return null, and menu must be non-null.
        View view = activity.findViewById(menu.getItemId());
        TouchScreen touchModel = new TouchScreen();
        Log.i("ContentValues", "Events------ ScreenName " + screenName);
        Log.i("ContentValues", "Events------ eventname " + eventName);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            // The common attributes below use a fixed false flag, regardless of the client's
            // signed-up state.
            final AnalyticsEvent event = awsEvents.getMobileAnalyticsManager()
                    .getEventClient().createEvent(eventName)
                    .withAttribute("screenName", screenName);
            // adding common attributes to event
            awsEvents.addCommonAttribute(event,  false);
            // Caller attributes are added as strings only; a null map is skipped.
            if (attributes != null) {
            for (String key : attributes.keySet()) {

                event.addAttribute(key, attributes.get(key));

            }
            }

            // The touch model is filled the same way as in menuItemClickEvent.
            touchModel.setScreenName(screenName);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            touchModel.setScreenWidth(width + "");
            touchModel.setScreenHeight(height + "");

            // Tagged "Touch", like the plain menu-click method.
            touchModel.setGestureType("Touch");
            // No listener is installed when the lookup found no view.
            if (view != null) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touchModel.setTouchX(event.getX() + "");
                        touchModel.setTouchY(event.getY() + "");
                        Log.i("ContentValues", "Events------ setOnTouchListener :3549 "
                                + event.getX() +" "+event.getY());

                        // Unconsumed, so the view's handlers still run.
                        return false;
                    }
                });
            }
            // Non-landscape orientations are reported as "portrait".
            touchModel.setDisplayOrientation(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" :"portrait");
            // No display or gesture attributes are added; the event records the caller's
            // attributes and the touch model.
            awsEvents.addTouchScreenEvents(event, touchModel);
            awsEvents.getMobileAnalyticsManager().getEventClient()
                    .recordEvent(event);
        }
    }



}
