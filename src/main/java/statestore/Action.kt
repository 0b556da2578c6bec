package statestore

/** An action dispatched to the store; the store reduces the state with it. */
interface Action
