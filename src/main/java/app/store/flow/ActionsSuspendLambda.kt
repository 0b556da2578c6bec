package app.store.flow

// Handles an incoming action by reducing the current state with it.
private suspend fun Store.onAction(action: Operation) =
    reduce(stateStore.value, action)
