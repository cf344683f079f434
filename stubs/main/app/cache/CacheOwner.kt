// Stand-in for a cache owner: holds the map of entries it releases.
package app.cache

import app.resource.CacheEntry
import app.resource.EntryMap

class CacheOwner(var entries: EntryMap<Any, CacheEntry>? = null)
