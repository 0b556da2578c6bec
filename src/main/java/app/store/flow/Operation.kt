package app.store.flow

/** The store's action type, as the store's own flow helpers name it. */
typealias Operation = statestore.Action
