package app.store.flow

import com.renvivik.screachtv.store.AppState

/** The state the store holds. */
typealias StoreState = AppState
