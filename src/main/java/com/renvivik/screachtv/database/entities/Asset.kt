package com.renvivik.screachtv.database.entities

// The asset entity is app.content.Asset; this is its other name.
typealias Asset = app.content.Asset
