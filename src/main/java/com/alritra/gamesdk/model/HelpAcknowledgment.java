package com.alritra.gamesdk.model;

/**
 * Passed with every AIHelp event. No event in this program waits for an answer, so it carries
 * nothing.
 */
public class HelpAcknowledgment {
}
