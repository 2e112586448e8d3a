/*
 * Maps each pair of current state and trigger to a transition holding the next state and an
 * optional action; StateMachine looks a transition up through find on every trigger.
 */
package com.alipay.stream.ismipcore.statemachine;

import java.util.HashMap;
import java.util.Map;

/**
 * The transitions of a state machine: (state, trigger) to an optional action and the next state.
 */
public final class StateMachineConfig<S, T> {

    static final class Transition<S> {
        final StateAction action;
        final S to;

        Transition(StateAction action, S to) {
            this.action = action;
            this.to = to;
        }
    }

    /**
     * Keyed by state, then by trigger; adding the same pair again replaces the earlier transition.
     */
    private final Map<S, Map<T, Transition<S>>> transitions = new HashMap<>();

    public void addTransition(S from, T trigger, StateAction action, S to) {
        Map<T, Transition<S>> byTrigger = transitions.get(from);
        if (byTrigger == null) {
            byTrigger = new HashMap<>();
            transitions.put(from, byTrigger);
        }
        byTrigger.put(trigger, new Transition<S>(action, to));
    }

    Transition<S> find(S from, T trigger) {
        Map<T, Transition<S>> byTrigger = transitions.get(from);
        // Null when the state has no transitions or lacks this trigger; StateMachine then ignores
        // the trigger.
        return byTrigger == null ? null : byTrigger.get(trigger);
    }
}
