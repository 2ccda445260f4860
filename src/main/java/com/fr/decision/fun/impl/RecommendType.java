package com.fr.decision.fun.impl;

/**
 * The kinds of user operation a recommendation plug-in is told of; no part of the program names one
 * yet.
 */
public enum RecommendType {
}
