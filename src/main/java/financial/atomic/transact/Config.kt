/*
 * Holds the settings a Transact session starts from, as an immutable data class. Only publicToken,
 * tasks and scope lack defaults, and each nested enum has a single constant.
 */
package financial.atomic.transact

import org.json.JSONObject

/**
 * [Config] is the configuration a Transact session starts with.
 */
data class Config(
    val publicToken: String,
    val tasks: List<Task>,
    val environment: Environment = Environment.PRODUCTION,
    val environmentURL: String? = null,
    val theme: Theme? = null,
    val metadata: JSONObject? = null,
    val clearCookies: Boolean = false,
    val webContentsDebuggingEnabled: Boolean = false,
    val scope: Scope,
) {
    enum class Environment { PRODUCTION }

    class Theme

    data class Task(val product: Product, val userAction: UserAction? = null)

    enum class Product { ACTION }

    data class UserAction(val id: String)

    enum class Scope { PAY_LINK }
}
