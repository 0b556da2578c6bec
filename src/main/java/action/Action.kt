package action

/** The store's action type under the name some actions use. */
typealias Action = statestore.Action
