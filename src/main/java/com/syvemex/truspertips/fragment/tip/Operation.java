/*
 * Two values, LIKE and REPORT, each naming one user action.
 */
package com.syvemex.truspertips.fragment.tip;

/**
 * What the user did on a tip or a comment.
 */
public enum Operation {
    LIKE, REPORT
}
