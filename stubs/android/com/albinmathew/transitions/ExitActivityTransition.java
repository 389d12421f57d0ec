/*
 * Stand-in for PreLollipopTransition (com.albinmathew.transitions.ExitActivityTransition): the code
 * only declares a field of this type and never makes one.
 */
package com.albinmathew.transitions;

public class ExitActivityTransition {
}
