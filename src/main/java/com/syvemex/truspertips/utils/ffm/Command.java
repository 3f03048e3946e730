/*
 * A single-method contract for running video work and getting a result.
 */
package com.syvemex.truspertips.utils.ffm;

/**
 * A video command (or a batch of them) that can be run.
 */
public interface Command {
    VideoProcessingResult execute();
}
