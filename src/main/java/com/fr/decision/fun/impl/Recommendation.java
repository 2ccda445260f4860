package com.fr.decision.fun.impl;

/**
 * The advice a recommendation plug-in gives on a kind of user operation; no part of the program
 * reads one yet.
 */
public class Recommendation {
}
