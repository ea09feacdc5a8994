package com.daldavel.caligofree;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The UI thread adds touch and key events, and the GL thread drains them in WrapperManager.run().
 */
public class EventQueue extends ConcurrentLinkedQueue<EventItem>
{
}
