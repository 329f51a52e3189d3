/*
 * Describes a user action whose id, once passed through b64Decode, is a JSON object holding at
 * least its type and public token. toConfig turns it into a Config with a single ACTION task and
 * pay-link scope, and copies the other settings across unchanged.
 */
package financial.atomic.transact

import financial.atomic.transact.util.b64Decode
import org.json.JSONObject

/**
 * [ActionConfig] defines the configuration of a user action.
 */
data class ActionConfig(
    val id: String,
    val environment: Config.Environment = Config.Environment.PRODUCTION,
    val environmentURL: String? = null,
    val theme: Config.Theme? = null,
    val metadata: JSONObject? = null,
    val clearCookies: Boolean = false,
    val webContentsDebuggingEnabled: Boolean = false,
) {
    /**
     * Returns the type of the action.
     */
    val type: String get() = JSONObject(b64Decode(id)).getString("type")

    /**
     * Converts [ActionConfig] to [Config].
     */
    fun toConfig(): Config {
        // A missing publicToken key makes JSONObject.getString throw JSONException, so toConfig
        // fails for such an id. The raw id, not its decoded form, goes into the task's user
        // action.
        return Config(
            publicToken = JSONObject(b64Decode(id)).getString("publicToken"),
            tasks = listOf(
                Config.Task(
                    product = Config.Product.ACTION,
                    userAction = Config.UserAction(
                        id = id
                    )
                )
            ),
            environment = environment,
            environmentURL = environmentURL,
            theme = theme,
            metadata = metadata,
            clearCookies = clearCookies,
            webContentsDebuggingEnabled = webContentsDebuggingEnabled,
            scope = Config.Scope.PAY_LINK
        )
    }
}
