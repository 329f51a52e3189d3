package financial.atomic.transact.util

import android.util.Base64

/**
 * Decodes Base64 text to a UTF-8 string.
 */
fun b64Decode(value: String): String = String(Base64.decode(value, Base64.DEFAULT), Charsets.UTF_8)
