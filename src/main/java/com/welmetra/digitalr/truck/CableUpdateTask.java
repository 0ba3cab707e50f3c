package com.welmetra.digitalr.truck;

import com.welmetra.digitalr.truck.utils.ReflectometryUtils;

/**
 * Makes a cable list item visible.
 */
class CableUpdateTask implements Runnable {
    /**
     * Reference to the parent.
     */
    final CableManager manager;
    
    /**
     * Constructor.
     * 
     * @param manager
     *            The activity.
     * @param position
     *            The item position.
     */
    CableUpdateTask(CableManager manager, final int position) {
        // The manager is held rather than its list, so run() reads manager.cableList when it
        // executes, not when the task is created.
        this.manager = manager;
        // The position is fixed at construction and is not re-checked against the list when the
        // task runs.
        this.position = position;
    }

    /**
     * The item position.
     */
    private final int position;

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // Make the item visible.
        ReflectometryUtils.ensureItemVisible(this.manager.cableList, this.position);
    }
}
