/*
 * Exercise kinds that ExerciseData matches, case-sensitively, against the string under "type".
 */
package com.syvemex.truspertips.api.netbean.challenge;

public enum ExerciseType {
    bw, bws, s;
}
