package com.alipay.stream.ismipcore.statemachine;

/**
 * Work run by a transition, with the parameter passed to the trigger.
 */
public interface StateAction {
    <T> void action(T params);
}
