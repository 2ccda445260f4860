package com.fr.decision.basic;

/**
 * The mail settings that a report is sent with, handed to the mail plug-ins.
 */
public class EmailAttr {
}
