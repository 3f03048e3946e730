/*
 * Runs the held commands in the order they were added and returns the last result produced. A
 * RawCommand's postExecute follows its execute before the result is checked, so it runs even when
 * that command fails.
 */
package com.syvemex.truspertips.utils.ffm;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands run one after another; the batch fails at the first failing command.
 */
public class Commands implements Command {

    private final List<Command> commands = new ArrayList<>();

    public static Commands create() {
        return new Commands();
    }

    public Commands addCmds(Command... cmds) {
        // Skips a null array and null entries, so execute never meets a null command.
        if (cmds != null) {
            for (Command cmd : cmds) {
                if (cmd != null) {
                    commands.add(cmd);
                }
            }
        }
        return this;
    }

    public int getCommandsCount() {
        return commands.size();
    }

    @Override
    public VideoProcessingResult execute() {
        // This success result is returned unchanged when the batch is empty.
        VideoProcessingResult result = new VideoProcessingResult(VideoProcessingResult.SUCCESSFUL_RESULT, null);
        for (Command command : commands) {
            result = command.execute();
            if (command instanceof RawCommand) {
                ((RawCommand) command).postExecute();
            }
            // A null result also stops the batch and is passed back as null.
            if (result == null || !result.isSuccessful()) {
                break;
            }
        }
        return result;
    }
}
