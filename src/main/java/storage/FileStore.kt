package storage

// The media cache under the name the download worker imports.
typealias FileStore = app.storage.FileCache
