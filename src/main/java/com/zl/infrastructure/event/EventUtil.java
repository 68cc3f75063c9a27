/*
 * Static event bus keyed by event name. register appends an IAction to that name's list,
 * unregister removes one, and broadcast calls each registered action in registration order with
 * the given arguments. Registering the same action twice makes it run twice per broadcast.
 */
package com.zl.infrastructure.event;

import com.zl.infrastructure.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventUtil {

    private static final String _LogTag = "EventUtil";
    /**
     * Lists stay in the map even after they become empty, so later broadcasts find the key and
     * loop over nothing.
     */
    private static Map<String, List<IAction>> actionList = new HashMap<>();


    public static void register(String eventName, IAction action) {

        if (EventUtil.actionList.containsKey(eventName)) {

            List<IAction> actions = EventUtil.actionList.get(eventName);
            actions.add(action);
            EventUtil.actionList.put(eventName, actions);
        } else {

            List<IAction> actions = new ArrayList<>();
            actions.add(action);
            EventUtil.actionList.put(eventName, actions);
        }

        Log.info(_LogTag,"Register event:"+eventName);
    }

    public static void unregister(String eventName, IAction action) {

        if (!EventUtil.actionList.containsKey(eventName)) {
            return;
        }

        List<IAction> actions = EventUtil.actionList.get(eventName);
        // remove uses equals and drops only the first matching entry, so a doubly registered
        // action still runs once.
        actions.remove(action);

        Log.info(_LogTag,"Unregister event:"+eventName);
    }

    public static void broadcast(String eventName, Object... obj) {

        if (!EventUtil.actionList.containsKey(eventName))
        {
            return;
        }

        Log.info(_LogTag,"Execute event :"+eventName );
        List<IAction> list = EventUtil.actionList.get(eventName);

        // An action must not register or unregister this same event while it is running, because
        // the list would change under the for-each iterator, whose exception is thrown outside the
        // try.
        for (IAction item : list) {

            try {

                // An exception from one action is logged and the loop continues, so later actions
                // still run.
                item.Execute(obj);
            }
            catch (Exception ex){

                Log.error(_LogTag,"Execute event error");
                ex.printStackTrace();
            }
        }
    }
}
