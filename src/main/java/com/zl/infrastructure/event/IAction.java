package com.zl.infrastructure.event;

/**
 * A handler that the game registers with EventUtil for an event name.
 */
public interface IAction {

    void Execute(Object... obj);
}
