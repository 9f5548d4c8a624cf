/*
 * Keeps a list of handlers, each optionally paired with a Context, and calls every one of them
 * with the same sender and tag when an event is fired. register drops any earlier entry for the
 * same handler object before appending it. A handler therefore appears at most once, and
 * registering it again moves it to the end with the new context. fireEvent walks the list in
 * registration order and wraps each entry in an Executor, which either notifies on the firing
 * thread or posts the call to that Activity's UI thread. Every method that changes the list, and
 * fireEvent, locks on the same instance.
 */
package com.calterix.android.locator.base;

import android.app.Activity;
import android.content.Context;

import com.calterix.android.locator.interfaces.IGOinEventHandler;

import java.util.ArrayList;

//*****************************************************
// class for event handling
//*****************************************************
public class GOinEvent {

    //*****************************************************
    //	private
    //*****************************************************
    // content of event list
    private class Item {
        /**
         * Null means the handler is called synchronously on the thread that fires; otherwise it
         * must be an Activity, because Executor casts it to one.
         */
        public final Context context;
        public final IGOinEventHandler handler;

        public Item(Context context, IGOinEventHandler handler) {
            this.context = context;
            this.handler = handler;
        }
    }

    // list of registered events
    private ArrayList<Item> items = new ArrayList<>();

    //*****************************************************
    //	public - constructor
    //*****************************************************
    public GOinEvent() {
    }

    //*****************************************************
    //	public - Function - register( IGOinEventHandler inEventHandler)
    //*****************************************************
    public synchronized void register(IGOinEventHandler inEventHandler) {
        // A null context makes fireEvent notify this handler directly on the firing thread.
        register(null, inEventHandler);
    }

    //*****************************************************
    //	public - Function - register( Context context, IGOinEventHandler inEventHandler)
    //*****************************************************
    public synchronized void register(Context context, IGOinEventHandler inEventHandler) {
        // Removing first keeps the list free of duplicates; for example, registering the same
        // handler with context A and then B leaves one entry holding B.
        unregister(inEventHandler);
        items.add(new Item(context, inEventHandler));
    }

    //*****************************************************
    //	public - Function - getItem( IGOinEventHandler inEventHandler)
    //*****************************************************
    public synchronized Item getItem(IGOinEventHandler inEventHandler) {
        Item result = null;

        // Matches by reference identity, not equals, and returns the first match, or null when the
        // handler is not registered.
        for (Item item : items)
            if (item.handler == inEventHandler) {
                result = item;
                break;
            }

        return result;
    }

    //*****************************************************
    //	public - Function - unregister( IGOinEventHandler inEventHandler)
    //*****************************************************
    public synchronized void unregister(IGOinEventHandler inEventHandler) {
        Item item = getItem(inEventHandler);
        // An unknown handler leaves the list unchanged, so unregistering twice has no further
        // effect.
        if (item != null)
            items.remove(item);
    }

    //*****************************************************
    //	public - Function - clear( )
    //*****************************************************
    public synchronized void clear() {
        items.clear();
    }

    //*****************************************************
    //	public - Function - count( )
    //*****************************************************
    public int count() {
        return items.size();
    }

    //*****************************************************
    //	public - Function - isEmpty( )
    //*****************************************************
    public boolean isEmpty() {
        return (count() == 0);
    }

    //*****************************************************
    //	private - class - Executor
    //*****************************************************
    private class Executor {

        private final Object sender;
        private final Object tag;
        private final Item item;

        public Executor(Item item, Object sender, Object tag) {
            this.sender = sender;
            this.tag = tag;
            this.item = item;
        }

        public void execute() {
            // Synchronous call, so a handler that blocks here also blocks fireEvent while it holds
            // this event's lock.
            if (item.context == null) {
                item.handler.notify(sender, tag);
            } else {
                Activity activity = (Activity) item.context;

                // runOnUiThread runs the call at once when already on the UI thread and otherwise
                // queues it, so such handlers may run after fireEvent has returned.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.handler.notify(sender, tag);
                    }
                });
            }
        }
    }

    //*****************************************************
    //	public - Function - fireEvent( Object inSender, Object inTag)
    //*****************************************************
    public synchronized void fireEvent(Object inSender, Object inTag) {
        // Runs under this object's lock. Because Java monitors are reentrant, a directly notified
        // handler that calls register or unregister on this event would change the list
        // mid-iteration, and ArrayList's iterator rejects that with
        // ConcurrentModificationException.
        for (Item item : items) {
            Executor executor = new Executor(item, inSender, inTag);
            executor.execute();
        }
    }


}
