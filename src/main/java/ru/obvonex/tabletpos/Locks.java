/*
 * Two process-wide reentrant locks shared through static fields.
 */
package ru.obvonex.tabletpos;

import java.util.concurrent.locks.ReentrantLock;

public class Locks {

  public static final ReentrantLock primaryLock = new ReentrantLock();
  public static final ReentrantLock secondaryLock = new ReentrantLock();
}
