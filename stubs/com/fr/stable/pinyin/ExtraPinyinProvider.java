// Stand-in for the platform's pinyin extension point: a plug-in that adds pinyin readings.
package com.fr.stable.pinyin;

/**
 * Stand-in for the platform's pinyin extension point: a plug-in that adds pinyin readings.
 */
public interface ExtraPinyinProvider {
}
