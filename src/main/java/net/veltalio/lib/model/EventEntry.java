/*
 * Mutable holder pairing a CommandEvent with an integer count.
 */
package net.veltalio.lib.model;

import net.veltalio.lib.event.CommandEvent;

public class EventEntry {
    public CommandEvent event;
    public int count;
}
