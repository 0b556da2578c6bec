package cache

// The media cache under the name the image player imports.
typealias FileCache = app.storage.FileCache
