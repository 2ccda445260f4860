package com.fr.decision.fun.impl;

/**
 * The memory a garbage collection promoted into the old generation, as a load score plug-in takes
 * it; no part of the program builds one yet.
 */
public class MemoryPromotion {
}
