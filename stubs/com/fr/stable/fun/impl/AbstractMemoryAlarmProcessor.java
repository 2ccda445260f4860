// Stand-in for the platform's base of a memory alarm extension.
package com.fr.stable.fun.impl;

import com.fr.stable.fun.MemoryAlarmProcessor;

/**
 * Stand-in for the platform's base of a memory alarm extension.
 */
public abstract class AbstractMemoryAlarmProcessor implements MemoryAlarmProcessor {
}
