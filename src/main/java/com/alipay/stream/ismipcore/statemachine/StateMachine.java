package com.alipay.stream.ismipcore.statemachine;

import com.alipay.stream.ismipcore.log.Log2;

/**
 * Holds one state. A trigger configured for the current state moves to the next state and then runs
 * the transition's action with the given parameter; any other trigger is ignored.
 */
public final class StateMachine<S, T> {
    private final StateMachineConfig<S, T> config;
    private S state;

    public StateMachine(S initial, StateMachineConfig<S, T> config) {
        this.state = initial;
        this.config = config;
    }

    public synchronized void trigger(T trigger, Object param) {
        StateMachineConfig.Transition<S> transition = config.find(state, trigger);
        if (transition == null) {
            Log2.warn("StateMachine", "ignored " + trigger + " in " + state);
            return;
        }
        Log2.debug("StateMachine", state + " --" + trigger + "--> " + transition.to);
        state = transition.to;
        if (transition.action != null) {
            transition.action.action(param);
        }
    }
}
