package app.store.flow

import com.renvivik.screachtv.store.AppState

// Publishes a reduced state to the state store.
private suspend fun Store.reduceState(state: AppState) =
    stateStore.emit(state)
