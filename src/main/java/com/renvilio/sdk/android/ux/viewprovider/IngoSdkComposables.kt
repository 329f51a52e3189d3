/*
 * Builds the SDK's themed Jetpack Compose widgets (text, buttons, a text field, icons, list rows,
 * image tiles and alert dialogs) and a preview screen that shows one of each. Every color is a
 * theme string from currentTheme() that AndroidColor.parseColor turns into an int on each
 * composition, so a string it cannot parse throws while the UI is being composed. Shared settings
 * are read from ingoApplicationState by class key: the AppCompatDelegate for night mode,
 * IngoUxState for the legal disclaimer and IngoBaseConfiguration for icon tinting. Larger pieces
 * are built from smaller ones: MajorButton and MinorButton call IngoButton, the four permission
 * dialogs call IngoAlertDialog, and the rows and tiles are made of PrimaryText, TertiaryText and
 * IngoIcon.
 */
package com.renvilio.sdk.android.ux.viewprovider

import android.graphics.Color as AndroidColor
import android.graphics.Color.parseColor
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import com.renvilio.sdk.android.ux.R
import com.renvilio.sdk.android.ux.composable.IngoComposable
import com.renvilio.sdk.android.ux.theme.IngoSdkMaterialTheme
import com.renvilio.sdk.android.ux.theme.ingoTypography
import com.renvilio.sdk.android.ux.theme.isNightMode
import com.renvilio.sdk.kotlin.common.IngoBaseConfiguration
import com.renvilio.sdk.kotlin.common.features.customer.model.Account
import com.renvilio.sdk.kotlin.common.features.history.model.TransactionDetails
import com.renvilio.sdk.kotlin.ux.IngoUxState
import com.renvilio.sdk.kotlin.ux.ingoApplicationState
import com.renvilio.sdk.kotlin.ux.ingoLogging

open class IngoSdkComposables : IngoComposable() {

    /**
     * The predicates are tested in order and the first true one decides, so a detail that reports
     * both completed and declined gets the success icon. Load failure and void required share the
     * alert icon. Null means no listed state matched, and the caller must then draw no icon.
     */
    @Composable
    fun getIconId(details: TransactionDetails): Int? =
        when {
            details.isCompleted() -> R.drawable.ic_success_status_icon
            details.isLoadFailed() -> R.drawable.ic_alert_status_icon
            details.isDeclined() -> R.drawable.ic_failure_status
            details.isCreditPending() -> R.drawable.ic_question_status_icon
            details.isVoidRequired() -> R.drawable.ic_alert_status_icon
            else -> null
        }


    /**
     * Uses the same order and the same five cases as getIconId, so an icon and its tint always
     * come from the same branch: completed and credit pending use secondaryColor, load failure and
     * void required use alertColor, declined uses errorColor. Unmatched details get opaque white.
     */
    @Composable
    fun getColorForIcon(details: TransactionDetails): Int =
        when {
            // AndroidColor.parseColor throws IllegalArgumentException if the theme string is not a colour
            // it can parse.
            details.isCompleted() -> AndroidColor.parseColor(currentTheme().secondaryColor)
            details.isLoadFailed() -> AndroidColor.parseColor(currentTheme().alertColor)
            details.isDeclined() -> AndroidColor.parseColor(currentTheme().errorColor)
            details.isCreditPending() -> AndroidColor.parseColor(currentTheme().secondaryColor)
            details.isVoidRequired() -> AndroidColor.parseColor(currentTheme().alertColor)
            else -> AndroidColor.WHITE
        }

    /**
     * Lays out sample instances of the widgets below with fixed text, inside IngoSdkMaterialTheme,
     * so the palette can be checked against the current theme in both day and night mode.
     */
    @Composable
    fun palettePreview() {
        // The cast throws if ingoApplicationState holds no AppCompatDelegate under this key, so
        // the preview can run only after that delegate has been stored.
        val appCompatDelegate =
            ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate

        IngoSdkMaterialTheme(appCompatDelegate) {
            // Only the outer column scrolls. The inner column paints the same background, so the
            // area behind the samples keeps the theme color all the way down.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color(AndroidColor.parseColor(currentTheme().backgroundColor)))
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopAppBar()
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .background(Color(AndroidColor.parseColor(currentTheme().backgroundColor))),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    MenuRow(
                        text = "Check Activity",
                        iconRes = R.drawable.ic_check_status_icon
                    )
                    Spacer(Modifier.height(8.dp))
                    CustomerServiceRow(
                        header = "Live Chat",
                        subheader = "Available 24 Hours",
                        linkDisplayText = "Chat Now",
                        withButton = true
                    )
                    Spacer(Modifier.height(8.dp))
                    CustomerServiceRow(
                        header = "Email Customer Service",
                        subheader = "Responds within 24 hours",
                        linkDisplayText = "help@support.example",
                        withButton = false
                    )
                    Spacer(Modifier.height(8.dp))
                    CustomerServiceRow(
                        header = "Call Customer Service",
                        subheader = "",
                        linkDisplayText = "(555) 010-0100",
                        withButton = false
                    )
                    PrimaryText(text = "Primary Text")
                    SecondaryText(text = "Secondary Text")
                    TertiaryText(text = "Tertiary Text")
                    Spacer(Modifier.height(8.dp))
                    // rememberSaveable keeps the typed sample text across a configuration change.
                    // The other preview states use remember and reset when that happens.
                    val inputState = rememberSaveable { mutableStateOf("") }
                    IngoTextInput(text = inputState)
                    Spacer(Modifier.height(8.dp))
                    MajorButton(text = "Primary Button", enabled = true)
                    Spacer(Modifier.height(8.dp))
                    MinorButton(text = "Secondary Button", enabled = true)
                    Spacer(Modifier.height(8.dp))
                    TertiaryButton(text = "Tertiary Button", enabled = true)
                    Spacer(Modifier.height(8.dp))
                    val dMonthValue = remember { mutableStateOf("") }
                    Spacer(Modifier.height(8.dp))
                    val checkboxChecked = remember { mutableStateOf(false) }
                    // Tapping the tile flips checkboxChecked, which recomposes it with highlighted
                    // flipped: the border and icon tint then switch between the tertiary/primary
                    // and the secondary colors.
                    FundsTimingView(
                        iconRes = R.drawable.ic_minutes_rocket_icon_unselected,
                        title = "In Minutes",
                        subtitle = "Today at 99:99 PM",
                        highlighted = checkboxChecked.value,
                        onClick = { checkboxChecked.value = !checkboxChecked.value }
                    )
                    Spacer(Modifier.height(8.dp))
                    IngoCircularProgressIndicator()
                    Spacer(Modifier.height(8.dp))
                    Spacer(Modifier.height(8.dp))
                    Spacer(Modifier.height(8.dp))
                    // Starts at null, so DocumentImageView shows only its drawn placeholder and no
                    // photo.
                    val imageState = remember { mutableStateOf<ImageBitmap?>(null) }
                    DocumentImageView(
                        text = "Front",
                        bitmap = imageState,
                        enabled = true
                    )
                    Spacer(Modifier.height(8.dp))
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }

    /**
     * lowercase() uses the invariant locale, so any casing of a listed name matches. Any other
     * type returns null, and FundingDestinationListItem then leaves out the image but keeps the
     * spacer after it.
     */
    open fun getAccountIssuerIconResourceId(type: String): Int? {
        return when (type.lowercase()) {
            "mastercard" -> R.drawable.mc2
            "amex" -> R.drawable.amex2
            "visa" -> R.drawable.visa2
            "discover" -> R.drawable.dgn2
            else -> null
        }
    }

    open fun getAccountIssuerIconContentDescription(type: String): String {
        // Lowercased as for the icon, so every type that shows an icon is described. Any unlisted
        // type gives an empty description.
        return when (type.lowercase()) {
            "mastercard" -> "MasterCard"
            "amex" -> "American Express"
            "visa" -> "Visa"
            "discover" -> "Discover"
            else -> ""
        }
    }

    /**
     * Draws one tappable account row with an issuer logo and the account nickname. Tapping calls
     * onSelection(account) but never writes selectedAccount itself, so the caller must update that
     * state before the thicker border moves to the tapped row.
     */
    @Composable
    fun FundingDestinationListItem(
        account: Account,
        onSelection: (Account) -> Unit,
        selectedAccount: MutableState<Account?>,
    ) {
        // Rows are matched by accountId, not by object equality, so a newly loaded Account with
        // the same id still shows as selected. A null selection marks no row.
        val isSelected = selectedAccount.value?.accountId == account.accountId

        // Both values are declared without an initializer and assigned exactly once in each branch
        // below.
        val widthDp: Dp
        val color: Int

        // Selected rows get a thicker border in the theme's secondary color
        if (isSelected) {
            widthDp = 3.dp
            color = AndroidColor.parseColor(currentTheme().secondaryColor)
        } else {
            widthDp = 1.dp
            color = AndroidColor.parseColor(currentTheme().tertiaryColor)
        }

        // selectable gives the row both its click handler and its selected state for
        // accessibility. The border comes before padding, so the 4dp padding lies inside the
        // outline. RoundedCornerShape(10) takes a percent of the shorter side, so a 58dp-high row
        // gets corners of about 5.8dp.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = isSelected,
                        onClick = { onSelection(account) },
                    ).border(widthDp, Color(color), RoundedCornerShape(10))
                    .padding(4.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo is drawn at a fixed 50 by 50dp and described with the matching text from
            // getAccountIssuerIconContentDescription.
            getAccountIssuerIconResourceId(account.accountIssuer)?.let {
                Image(
                    painter = painterResource(it),
                    contentDescription = getAccountIssuerIconContentDescription(account.accountIssuer),
                    modifier = Modifier.height(50.dp).width(50.dp),
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // weight(1f) gives the nickname all the width left after the logo and the spacer, so a
            // long nickname wraps instead of pushing past the border.
            PrimaryText(
                modifier =
                    Modifier
                        .weight(1f),
                text = account.accountNickname,
            )
        }
    }

    /**
     * Indeterminate spinner in the theme's secondary color, used by loading buttons and by the
     * check image tile while its bytes are null.
     */
    @Composable
    fun IngoCircularProgressIndicator() {
        CircularProgressIndicator(
            color = Color(AndroidColor.parseColor(currentTheme().secondaryColor)),
        )
    }

    /**
     * Default arguments are evaluated at each call, so the back-arrow description comes from a
     * string resource and the tint from the current primaryColor. actions is not slot content: it
     * is passed on as the click handler of the more button. When showNavigation or showActions is
     * false, that slot is left empty.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun TopAppBar(
        title: String = "",
        navigationOnClick: () -> Unit =
            {
                ingoLogging.d("Default Navigation Click Lambda")
            },
        navigationIcon: Int = R.drawable.ic_baseline_arrow_back_24,
        navigationIconDescription: String = stringResource(R.string.ingo_default_navigation_icon_content_description),
        containerColor: Color = Color.Transparent,
        showActions: Boolean = true,
        actions: () -> Unit = {},
        showNavigation: Boolean = true,
        actionsEnabled: Boolean = true,
        navigationTint: Int = AndroidColor.parseColor(currentTheme().primaryColor),
    ) {
        // The container color defaults to transparent, so the parent's themed background shows
        // through the bar.
        CenterAlignedTopAppBar(
            title = {
                topAppBarTitle(title)
            },
            navigationIcon = {
                if (showNavigation) {
                    topAppBarNavigationIcon(
                        navigationOnClick,
                        navigationIcon,
                        navigationIconDescription,
                        navigationTint,
                    )
                }
            },
            actions = {
                if (showActions) {
                    topAppBarActions(actions, actionsEnabled)
                }
            },
            colors =
                TopAppBarDefaults.topAppBarColors(containerColor = containerColor),
        )
    }

    /**
     * A blank title, including one made only of spaces, draws nothing, which leaves the centered
     * title slot empty.
     */
    @Composable
    fun topAppBarTitle(title: String) {
        if (title.isNotBlank()) {
            PrimaryText(text = title, style = ingoTypography.titleLarge, textAlign = TextAlign.Center)
        }
    }

    /**
     * Builds a TopAppBarNavigationButton that is given this instance of the class and composes it
     * through its Content().
     */
    @Composable
    fun topAppBarNavigationIcon(onClick: () -> Unit, @DrawableRes icon: Int, contentDescription: String, @ColorInt tint: Int) {
        TopAppBarNavigationButton(onClick, true, this, icon, contentDescription, tint).Content()
    }

    /**
     * The RowScope receiver matches the actions slot of CenterAlignedTopAppBar. Inside with(),
     * Content() runs with the new button as its receiver, and this class is passed along as its
     * last argument.
     */
    @Composable
    fun RowScope.topAppBarActions(moreClicked: () -> Unit, enabled: Boolean) {
        with(TopAppBarMoreButton(true, moreClicked, enabled, this@IngoSdkComposables)) { Content() }
    }

    /**
     * The disclaimer comes from the server configuration when IngoUxState has one that carries the
     * field. It falls back to the bundled string only when either of them is null, so an empty
     * disclaimer from the configuration is shown as empty text.
     */
    @Composable
    fun LegalDisclaimer() {
        val state = ingoApplicationState[IngoUxState::class] as IngoUxState
        val configurationResponse = state.configurationResponse()
        PrimaryText(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 0.dp),
            text =
                configurationResponse?.legalDisclaimer
                    ?: stringResource(R.string.ingo_default_legal_disclaimer),
            style = ingoTypography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }

    /**
     * A size of 0 or less leaves the icon at Icon's own default size. A null onClick makes the
     * icon not clickable. The tint argument takes effect only when IngoBaseConfiguration enables
     * icon tinting.
     */
    @Composable
    fun IngoIcon(
        painter: Painter,
        contentDescription: String = "",
        size: Int = 0,
        @ColorInt tint: Int,
        onClick: (() -> Unit)? = null
    ) {
        // Builds the modifier as an optional size followed by an optional click. For example, size
        // 24 with a handler gives Modifier.size(24.dp).clickable, so the touch area is exactly the
        // icon's 24dp square.
        fun getModifier(): Modifier {
            var modifier = when {
                size > 0 -> Modifier.size(size.dp)
                else -> Modifier
            }
            onClick?.let { modifier = modifier.clickable { onClick() } }
            return modifier
        }

        // Read on every composition, so a change to the tinting flag shows up the next time the
        // icon is recomposed.
        val iconTintEnabled =
            (ingoApplicationState[IngoBaseConfiguration::class] as IngoBaseConfiguration).iconTintEnabled
        return when {
            // With tinting off, Color.Unspecified draws the painter in its own colors and the
            // tint argument is ignored.
            iconTintEnabled -> Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = getModifier(),
                tint = Color(tint)
            )
            else -> Icon(
                painter = painter,
                contentDescription = contentDescription,
                modifier = getModifier(),
                tint = Color.Unspecified
            )
        }
    }

    /**
     * The text helpers differ only in color and parameter order: primaryColor here, errorColor,
     * secondaryColor and tertiaryColor below. The default TextAlign.Left stays on the left even in
     * right-to-left layouts, unlike the TextAlign.Start default of SecondaryText.
     */
    @Composable
    fun PrimaryText(
        modifier: Modifier = Modifier,
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        textAlign: TextAlign = TextAlign.Left,
        fontWeight: FontWeight = FontWeight.Normal,
    ) {
        Text(
            text = text,
            modifier = modifier,
            color = Color(AndroidColor.parseColor(currentTheme().primaryColor)),
            fontWeight = fontWeight,
            textAlign = textAlign,
            style = style
        )
    }

    /**
     * Uses the theme's errorColor. The error message under IngoTextInput uses alertColor instead,
     * so the two can differ in color.
     */
    @Composable
    fun ErrorText(
        modifier: Modifier = Modifier,
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        textAlign: TextAlign = TextAlign.Left,
        fontWeight: FontWeight = FontWeight.Normal
    ) {
        Text(
            text = text,
            modifier = modifier,
            color = Color(AndroidColor.parseColor(currentTheme().errorColor)),
            fontWeight = fontWeight,
            textAlign = textAlign,
            style = style
        )
    }

    /**
     * Placeholders in text are matched by id against the keys of inlineContent; no fontWeight
     * here, so weight comes from style or the string's spans.
     */
    @Composable
    fun PrimaryText(
        modifier: Modifier = Modifier,
        text: AnnotatedString,
        inlineContent: Map<String, InlineTextContent>,
        style: TextStyle = ingoTypography.bodyLarge,
        textAlign: TextAlign = TextAlign.Left,
    ) {
        // The color applies to the whole annotated string unless one of its spans sets its own.
        Text(
            text = text,
            modifier = modifier,
            color = Color(AndroidColor.parseColor(currentTheme().primaryColor)),
            textAlign = textAlign,
            inlineContent = inlineContent,
            style = style
        )
    }

    /**
     * Here the text parameter comes first and modifier third, unlike PrimaryText where modifier
     * comes first, so positional calls must follow each function's own order.
     */
    @Composable
    fun SecondaryText(
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        modifier: Modifier = Modifier,
        fontWeight: FontWeight = FontWeight.Normal,
        textAlign: TextAlign = TextAlign.Start,
    ) {
        Text(
            text = text,
            modifier = modifier,
            color = Color(AndroidColor.parseColor(currentTheme().secondaryColor)),
            fontWeight = fontWeight,
            textAlign = textAlign,
            style = style
        )
    }

    /**
     * Has no fontWeight parameter, so weight comes only from style. CustomerServiceRow and
     * DocumentImageView use it for subdued captions.
     */
    @Composable
    fun TertiaryText(
        text: String = "",
        style: TextStyle = ingoTypography.bodyLarge,
        modifier: Modifier = Modifier,
        textAlign: TextAlign = TextAlign.Left
    ) {
        // AndroidColor.parseColor throws IllegalArgumentException if the theme color string is malformed.
        Text(
            text = text,
            modifier = modifier,
            color = Color(AndroidColor.parseColor(currentTheme().tertiaryColor)),
            style = style,
            textAlign = textAlign
        )
    }

    /**
     * The default colors are computed when the caller passes none. The content color is
     * primaryColor in night mode and primaryInverseTextColor otherwise. setAlphaComponent replaces
     * the alpha byte: "#3366CC" parses to 0xFF3366CC, and with 153 that becomes 0x993366CC for the
     * disabled container. The disabled content is set to 255, which keeps it fully opaque.
     */
    @Composable
    fun IngoButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        colors: ButtonColors = ButtonDefaults.buttonColors(
            containerColor = Color(AndroidColor.parseColor(currentTheme().secondaryColor)),
            contentColor = when ((ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate).isNightMode()) {
                true -> Color(AndroidColor.parseColor(currentTheme().primaryColor))
                else -> Color(AndroidColor.parseColor(currentTheme().primaryInverseTextColor))
            },
            // 153 of 255 is roughly 60% opacity
            disabledContainerColor = Color(
                ColorUtils.setAlphaComponent(AndroidColor.parseColor(currentTheme().secondaryColor), 153)
            ),
            disabledContentColor = when ((ingoApplicationState.get(AppCompatDelegate::class) as AppCompatDelegate).isNightMode()) {
                true -> Color(ColorUtils.setAlphaComponent(AndroidColor.parseColor(currentTheme().primaryColor), 255))
                else -> Color(
                    ColorUtils.setAlphaComponent(AndroidColor.parseColor(currentTheme().primaryInverseTextColor), 255)
                )
            }
        ),
        fillWidth: Boolean = true,
        loading: Boolean = false,
        cornerRadius: Int = 30,
    ) {
        // With fillWidth the column spans the parent and the button takes 80% of that, centered.
        // In a 400dp-wide parent that gives a 320dp button with 40dp on each side. Without it,
        // both shrink to fit the label.
        Column(
            modifier = when (fillWidth) {
                true -> Modifier.fillMaxWidth()
                else -> Modifier
            },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // cornerRadius is a percent of the button's shorter side, so the default 30 on a
            // 40dp-high button gives corners of 12dp.
            Button(onClick = onClick,
                modifier = when (fillWidth) {
                    true -> Modifier.fillMaxWidth(0.8f)
                    else -> Modifier
                },
                enabled = enabled,
                shape = RoundedCornerShape(cornerRadius),
                colors = colors
            ) {
                // Calls this class's IngoButtonContent from inside the Button's RowScope content
                // lambda, with the class instance as the explicit receiver.
                this@IngoSdkComposables.run { IngoButtonContent(text, loading) }
            }
        }
    }

    @Composable
    fun IngoButtonContent(text: String, loading: Boolean) {
        // The label keeps its place while the spinner shows over it, so the button keeps its size.
        Box(contentAlignment = Alignment.Center) {
            // No color is set, so the label takes the Button's content color, which follows the
            // enabled and disabled entries of colors.
            Text(text, Modifier.alpha(if (loading) 0f else 1f), textAlign = TextAlign.Center)
            if (loading) IngoCircularProgressIndicator()
        }
    }

    /**
     * Passes everything to IngoButton and keeps its default secondary-colored scheme. This is the
     * only wrapper that also passes loading and cornerRadius.
     */
    @Composable
    fun MajorButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        fillWidth: Boolean = true,
        loading: Boolean = false,
        cornerRadius: Int = 30,
    ) {
        IngoButton(
            text = text,
            onClick = onClick,
            enabled = enabled,
            fillWidth = fillWidth,
            loading = loading,
            cornerRadius = cornerRadius
        )
    }

    /**
     * Uses a tertiary container with inverse text, and both disabled colors at alpha 153. It
     * passes no loading or cornerRadius, so IngoButton uses its defaults: no spinner and 30
     * percent corners. fullWidth is passed on as fillWidth.
     */
    @Composable
    fun MinorButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        fullWidth: Boolean = true,
    ) {
        val buttonColors = ButtonDefaults.buttonColors(
            containerColor = Color(parseColor(currentTheme().tertiaryColor)),
            contentColor = Color(parseColor(currentTheme().primaryInverseTextColor)),
            disabledContainerColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().tertiaryColor), 153)),
            disabledContentColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().primaryInverseTextColor), 153))
        )
        IngoButton(
            text = text,
            onClick = onClick,
            enabled = enabled,
            colors = buttonColors,
            fillWidth = fullWidth
        )
    }

    /**
     * An outlined button on the background color. Unlike the other buttons it does not fill the
     * width by default. Its 1dp secondary border does not change when enabled is false; only the
     * container and text colors do.
     */
    @Composable
    fun TertiaryButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        fullWidth: Boolean = false,
        cornerPercent: Int = 30
    ) {
        val buttonColors = ButtonDefaults.buttonColors(
            containerColor = Color(parseColor(currentTheme().backgroundColor)),
            contentColor = Color(parseColor(currentTheme().primaryColor)),
            disabledContainerColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().primaryInverseTextColor), 153)),
            disabledContentColor = Color(ColorUtils.setAlphaComponent(parseColor(currentTheme().secondaryColor), 153)),
        )
        // Same layout rule as IngoButton: a full-width column holding an 80%-wide centered button,
        // or a button that fits its label.
        val modifier = if (fullWidth) Modifier.fillMaxWidth() else Modifier
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            OutlinedButton(
                onClick = onClick,
                modifier = if (fullWidth) Modifier.fillMaxWidth(0.8f) else Modifier,
                enabled = enabled,
                shape = RoundedCornerShape(cornerPercent),
                colors = buttonColors,
                border = BorderStroke(1.dp, Color(parseColor(currentTheme().secondaryColor)),)
            ) {
                Text(text = text, textAlign = TextAlign.Center)
            }
        }
    }

    /**
     * A color set directly on Text takes precedence over the TextButton's content color, so the
     * label keeps the given color whether or not the button is enabled.
     */
    @Composable
    fun IngoTextButton(
        text: String = "",
        onClick: () -> Unit = {},
        enabled: Boolean = true,
        color: Color = Color(parseColor(currentTheme().primaryColor))
    ) {
        TextButton(
            onClick = onClick,
            enabled = enabled
        ) {
            Text(
                text = text,
                color = color,
                textAlign = TextAlign.Center,
                style = ingoTypography.bodyLarge
            )
        }
    }

    /**
     * Draws a determinate bar across the full width. progress is the filled fraction, where 0f is
     * empty and 1f is full.
     */
    @Composable
    fun LinearProgressIndicator(
        progress: Float
    ) {
        // Fully qualified, because an unqualified call would resolve to this class's
        // LinearProgressIndicator and call itself.
        androidx.compose.material3.LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier.fillMaxWidth(),
            color = Color(parseColor(currentTheme().secondaryColor)),
        )
    }

    /**
     * The caller owns text and reads the typed value from it; the field writes accepted edits back
     * into it. errorCheck receives the current text, whether the field has focus, and whether at
     * least three focus events have happened. It decides both the error border and whether
     * supportingText is shown.
     */
    @Composable
    fun IngoTextInput(
        label: String = "",
        text: MutableState<String>,
        supportingText: String = "",
        labelStyle: TextStyle = ingoTypography.bodyLarge,
        textStyle: TextStyle = LocalTextStyle.current.copy(
            color = Color(AndroidColor.parseColor(currentTheme().primaryColor))
        ),
        enabled: Boolean = true,
        errorCheck: (String, Boolean, Boolean) -> Boolean = { _, _, _ -> false },
        singleLine: Boolean = true,
        maxLength: Int = Int.MAX_VALUE,
        keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
        visualTransformation: VisualTransformation = VisualTransformation.None,
        onTextChange: (String) -> Unit = {},
        placeholder: String = "",
        keyboardActions: KeyboardActions = KeyboardActions {},
        isPassword: Boolean = false,
        onFocusChange: (Boolean, Boolean) -> Unit = { _, _ -> },
        focusRequester: FocusRequester = FocusRequester()
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Counts focus events rather than keystrokes, and rememberSaveable keeps the count and
            // the focus flag across a configuration change.
            val attempts = rememberSaveable { mutableStateOf(0) }
            val currentFocus = rememberSaveable { mutableStateOf(false) }

            val modifier =
                Modifier
                    .fillMaxWidth()
                    .onFocusChanged { focusState ->
                        currentFocus.value = focusState.hasFocus || focusState.isFocused
                        // Every focus change adds one: gaining focus (1), losing it (2) and
                        // gaining it again (3) makes the third argument of errorCheck true from
                        // then on.
                        attempts.value++
                        onFocusChange(
                            focusState.hasFocus,
                        focusState.isFocused
                    )
                }
                .focusRequester(focusRequester)

            // The supporting text below calls errorCheck with the same three inputs, so the red
            // border and the message agree as long as errorCheck depends only on its arguments.
            val error = errorCheck(text.value, currentFocus.value, (attempts.value >= 3))

            // The theme is read once here and used for both colors below.
            val currentTheme = this@IngoSdkComposables.currentTheme()

            // Error styling uses the theme's alertColor, not errorColor, for the border, the
            // cursor and the supporting text.
            val errorColor = Color(AndroidColor.parseColor(currentTheme.alertColor))

            val primaryColor = Color(AndroidColor.parseColor(currentTheme.primaryColor))

            // The focused, unfocused and disabled borders share primaryColor, so only the error
            // state changes the outline color.
            val customColors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = primaryColor,
                cursorColor = primaryColor,
                errorCursorColor = errorColor,
                focusedBorderColor = primaryColor,
                unfocusedBorderColor = primaryColor,
                disabledBorderColor = primaryColor,
                errorBorderColor = errorColor
            )

            // A password is masked only while the field has no focus. While it has focus, the
            // caller's visualTransformation applies, which is none by default, so the typed
            // characters stay visible.
            val modifiedVisualTransformation =
                if (isPassword && !currentFocus.value) PasswordVisualTransformation() else visualTransformation

            OutlinedTextField(
                value = text.value,
                onValueChange = {
                    if (it.length <= maxLength) text.value = it
                    onTextChange(text.value)
                },
                modifier = modifier,
                enabled = enabled,
                textStyle = textStyle,
                label = { PrimaryText(text = label, style = labelStyle) },
                placeholder = { PrimaryText(text = placeholder) },
                isError = error,
                visualTransformation = modifiedVisualTransformation,
                keyboardOptions = keyboardOptions,
                keyboardActions = keyboardActions,
                singleLine = singleLine,
                maxLines = if (singleLine) 1 else Int.MAX_VALUE,
                colors = customColors
            )

            AnimatedVisibility(visible = errorCheck(text.value, currentFocus.value, (attempts.value >= 3))) {
                Text(
                    supportingText,
                    Modifier.fillMaxWidth(),
                    color = errorColor,
                    textAlign = TextAlign.Left
                )
            }
        }
    }

    /*
     * Tappable row with an icon, a text label and a trailing arrow,
     * coloured from the current theme.
     */
    @Composable
    fun MenuRow(
        text: String = "",
        iconRes: Int,
        contentDescription: String = "",
        onClick: () -> Unit = {}
    ){


        // In night mode the row uses secondaryBackgroundColor, otherwise backgroundColor;
        // CustomerServiceRow makes the same choice. clickable comes after background, so the whole
        // full-width box responds to taps and shows the ripple.
        Box(Modifier.fillMaxWidth().background(if((ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate).isNightMode()){
            Color(AndroidColor.parseColor(currentTheme().secondaryBackgroundColor))
        }else{
            Color(AndroidColor.parseColor(currentTheme().backgroundColor))
            })
            .clickable {
               onClick.invoke()
            }, Alignment.TopStart)
        {
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start){

                // Leading icon at 24dp in the secondary color. It goes through IngoIcon, so the
                // tint applies only when tinting is enabled.
                IngoIcon(painterResource(iconRes),
                    contentDescription,
                    24,
                    AndroidColor.parseColor(currentTheme().secondaryColor)
                )

                Spacer(modifier = Modifier.width(16.dp))

                // Passed by position in PrimaryText's order of modifier then text. weight(1f)
                // pushes the arrow to the row's end.
                PrimaryText(
                    Modifier.weight(1f),
                    text
                )


                Spacer(modifier = Modifier.width(16.dp))

                // The trailing arrow is tinted primaryColor and receives the same
                // contentDescription as the leading icon.
                IngoIcon(painterResource(R.drawable.ic_baseline_navigate_next_24),
                    contentDescription,
                    24,
                    AndroidColor.parseColor(currentTheme().primaryColor)
                )


            }
        }

    }

    /**
     * Displays a row with a header and subheader with a link on the right hand side.
     *
     * @param header The text to display in the header row.
     * @param subheader The text to display in the subheader row; not shown when blank.
     * @param linkDisplayText The text to display as a link.
     * @param withButton If we should display the text as a button or as a link.
     * @param onClick The OnClick listener with a unit return
     */
    @Suppress("FunctionName")
    @Composable
    fun CustomerServiceRow(
        header: String,
        subheader: String,
        linkDisplayText: String,
        withButton: Boolean,
        onClick: () -> Unit = {},
    ) {
        // The cast throws if no AppCompatDelegate is stored. The night-mode choice of background
        // color matches MenuRow.
        val appCompatDelegate = ingoApplicationState[AppCompatDelegate::class] as AppCompatDelegate
        val backgroundColor = if (appCompatDelegate.isNightMode()) {
            currentTheme().secondaryBackgroundColor
        } else {
            currentTheme().backgroundColor
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(AndroidColor.parseColor(backgroundColor)))
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The header and subheader share the weighted column, so the link or button on the
                // right keeps its own width and long headers wrap.
                PrimaryText(
                    text = header,
                    style = ingoTypography.bodyMedium,
                )
                if (subheader.isNotBlank()) {
                    // The subheader is drawn at 60% of bodyMedium's font size; for a 14sp
                    // bodyMedium that is 8.4sp. The scaling assumes ingoTypography.bodyMedium sets
                    // a font size.
                    TertiaryText(
                        text = subheader,
                        style = ingoTypography.bodyMedium.copy(fontSize = ingoTypography.bodyMedium.fontSize * .6f),
                    )
                }
            }
            // With withButton the link becomes a MajorButton, otherwise clickable text at 80% of
            // bodyMedium (11.2sp for 14sp). Both call the same onClick.
            if (withButton) {
                MajorButton(
                    onClick = onClick,
                    text = linkDisplayText,
                    loading = false,
                )
            } else {
                PrimaryText(
                    modifier = Modifier.clickable { onClick() },
                    text = linkDisplayText,
                    style = ingoTypography.bodyMedium.copy(fontSize = ingoTypography.bodyMedium.fontSize * .8f),
                )
            }
        }
    }

    // Icon with a title and a subtitle inside a bordered, clickable box.
    @Composable
    fun FundsTimingView(
        @DrawableRes iconRes: Int,
        title: String,
        subtitle: String,
        highlighted: Boolean = false,
        onClick: () -> Unit,
        iconDescription: String = "",
    ) {
        // The tile's maximum width and minimum height depend on the screen width: 360dp or less
        // gives at most 145dp wide and at least 135dp high, and a 411dp-wide screen gives at most
        // 160dp wide and at least 145dp high.
        val configuration = LocalConfiguration.current
        ingoLogging.d("Density " + configuration.densityDpi + " Width " + configuration.screenWidthDp)
        val widthFactor = if (configuration.screenWidthDp <= 360) {
            145f
        } else {
            160f
        }

        // Unlike the width, the height is kept in remember, so it is worked out from the screen
        // width seen on first composition and is not recomputed while the tile stays composed.
        val heightFactor = remember {
            mutableStateOf(
                Dp(
                    if (configuration.screenWidthDp <= 360) {
                        135f
                    } else {
                        145f
                    },
                ),
            )
        }
        // A highlighted tile gets a 2dp secondary-colored border and a secondary icon tint.
        // Otherwise it gets a 1dp tertiary border and a primary tint.
        val colorBorder = if (!highlighted) currentTheme().tertiaryColor else currentTheme().secondaryColor
        val borderWidth = if (!highlighted) 1.dp else 2.dp
        // clip comes after border and before clickable, so the ripple stays inside the rounded
        // corners. semantics(true) merges the children, so the title and subtitle are read as one
        // focusable element.
        Box(
            modifier =
                Modifier
                    .widthIn(max = Dp(widthFactor))
                    .background(Color.Transparent, RectangleShape)
                    .border(
                        borderWidth,
                        Color(AndroidColor.parseColor(colorBorder)),
                        RoundedCornerShape(10),
                    ).clip(RoundedCornerShape(10))
                    .semantics(true) {}
                    .clickable { onClick() }
                    .wrapContentHeight()
                    .heightIn(min = heightFactor.value),
            contentAlignment = Alignment.Center,
        ) {
            val image = painterResource(iconRes)
            val iconTint = AndroidColor.parseColor(
                if (highlighted) currentTheme().secondaryColor else currentTheme().primaryColor,
            )
            Column(
                modifier =
                    Modifier
                        .padding(8.dp)
                        .background(Color.Transparent)
                        .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Icon at 40dp, followed by the title and subtitle. Both texts are passed by
                // position in PrimaryText's order: modifier, text, style, align.
                IngoIcon(image, iconDescription, 40, iconTint)
                Spacer(Modifier.height(4.dp))
                PrimaryText(Modifier.fillMaxWidth(), title, ingoTypography.titleSmall, TextAlign.Center)
                PrimaryText(Modifier.fillMaxWidth(), subtitle, ingoTypography.labelSmall, TextAlign.Center)
            }
        }
    }

    @Composable
    fun DocumentImageView(
        text: String = "",
        bitmap: MutableState<ImageBitmap?>,
        onClick: () -> Unit = {},
        @DrawableRes drawableResId: Int? = null,
        enabled: Boolean,
    ) {
        // Shows an 85dp-high tile with a camera icon and a caption, and lays the photo in bitmap
        // over it once it is set. The width is capped at 160dp above a 360dp screen width and at
        // 140dp at or below it.
        val configuration = LocalConfiguration.current
        ingoLogging.d(
            "Density " + configuration.densityDpi + " Width " + configuration.screenWidthDp
        )
        val width = if (configuration.screenWidthDp > 360){
            160.dp
        } else {
            140.dp
        }

        Box(
            modifier = Modifier
                .height(85.dp)
                .widthIn(max = width)
                .background(Color.Transparent)
                .border(
                    1.5.dp,
                    Color(AndroidColor.parseColor(currentTheme().tertiaryColor)),
                    RoundedCornerShape(10)
                )
                .clip(
                    RoundedCornerShape(10)
                )
                .clickable(
                    onClick = {
                        if (enabled) {
                            onClick.invoke()
                        }
                    })
        ) {

            // The photo overlay at the end of this Box is drawn after the placeholder column, so a
            // set bitmap covers the sketch, the icons and the caption.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Color(
                            AndroidColor.parseColor(
                                currentTheme().backgroundColor
                            )
                        )
                    )
            ) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 0.dp)
                        .background(Color.Transparent)
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.Start
                ) {

                    // With a drawable, its 40dp icon and the camera icon are pushed to opposite
                    // ends. Without one, two drawn lines fill the weighted space and everything is
                    // centered.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = if (drawableResId == null) Arrangement.Center else Arrangement.SpaceBetween
                    ) {
                        if (drawableResId != null) {
                            IngoIcon(
                                painterResource(drawableResId),
                                text,
                                40,
                                AndroidColor.parseColor(currentTheme().tertiaryColor),
                            )
                        } else {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.SpaceEvenly,
                                horizontalAlignment = Alignment.Start
                            ) {

                                // Each line is a 4dp-high box with a 2dp border and fully rounded
                                // corners, so the border fills it and it looks like a solid bar.
                                // The second bar is 75% as wide, which suggests lines of text on a
                                // document.
                                Box(
                                    modifier = Modifier
                                        .height(4.dp)
                                        .border(
                                            2.dp,
                                            Color(AndroidColor.parseColor(
                                                currentTheme().tertiaryColor
                                            )), RoundedCornerShape(100))
                                        .fillMaxWidth()
                                ) {}

                                Spacer(modifier = Modifier.height(8.dp))

                                Row(
                                    modifier = Modifier,
                                    verticalAlignment = Alignment.Top,
                                    horizontalArrangement = Arrangement.Start
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .border(
                                                2.dp,
                                                Color(AndroidColor.parseColor(
                                                    currentTheme().tertiaryColor
                                                )), RoundedCornerShape(100))
                                            .height(4.dp)
                                            .fillMaxWidth(0.75f)
                                    ) {}
                                }
                            }
                        }

                        Spacer(modifier = Modifier.width(8.dp))
                        // The camera icon is 50dp and always present; it uses the caption text as
                        // its description.
                        IngoIcon(
                            painterResource(R.drawable.ic_camera_icon),
                            text,
                            50,
                            AndroidColor.parseColor(currentTheme().tertiaryColor),
                        )
                    }


                    // Passed by position in TertiaryText's order: text, style, modifier, align.
                    TertiaryText(
                        text,
                        ingoTypography.bodySmall,
                        Modifier
                            .fillMaxWidth(),
                        TextAlign.Center
                    )
                }

                // When bitmap turns null again the content animates out, and
                // DocumentImageViewContent then draws nothing during that exit.
                AnimatedVisibility(bitmap.value != null) {
                    DocumentImageViewContent(bitmap, text)
                }
            }
        }
    }

    /**
     * ContentScale.Crop fills the whole tile and keeps the image's aspect ratio, trimming whatever
     * overflows; the clip matches the tile's 10 percent rounded corners.
     */
    @Composable
    fun DocumentImageViewContent(bitmap: MutableState<ImageBitmap?>, caption: String) {
        // A cleared image (a side rejected by validation) draws nothing while it animates away.
        Image(
            bitmap.value ?: return,
            caption,
            Modifier.fillMaxSize().clip(RoundedCornerShape(10)),
            contentScale = ContentScale.Crop
        )
    }

    /**
     * Takes AnimatedVisibilityScope as its receiver so that TransactionDetailsCheckImage's
     * Content() runs inside the enter and exit animation that calls it.
     */
    @Composable
    fun AnimatedVisibilityScope.transactionDetailsCheckImageViewContent(bytes: MutableState<ByteArray?>) {
        with(TransactionDetailsCheckImage(bytes)) { Content() }
    }

    /**
     * Uses a fixed 100dp height and a fixed width: 160dp above a 360dp screen width, 140dp
     * otherwise. A null bytes value shows the spinner, and a non-empty array shows the image.
     */
    @Composable
    fun TransactionDetailsCheckImageView(bytes: MutableState<ByteArray?>) {
        // Corner radius in percent of the shape size
        val cornerRadius = 10
        val config = LocalConfiguration.current
        val density = config.densityDpi
        val width = config.screenWidthDp
        ingoLogging.d("Density ${density} Width ${width}")
        val viewHeight = 100.dp
        val viewWidth = if(width > 360) { 160.dp } else { 140.dp }
        Box(modifier = Modifier
                .height(viewHeight)
                .width(viewWidth)
                .background(Color.Transparent)
                .border(
                    width = 1.5.dp,
                    color = Color(AndroidColor.parseColor(currentTheme().tertiaryColor)),
                    shape = RoundedCornerShape(cornerRadius)
                )
                .clip(RoundedCornerShape(cornerRadius))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(AndroidColor.parseColor(currentTheme().backgroundColor)))
            ) {
                Box(
                    modifier = Modifier
                        .padding(8.dp)
                        .background(Color.Transparent)
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner shows only while bytes is null. An empty array therefore shows
                    // neither the spinner nor the image.
                    if (bytes.value == null) {
                        IngoCircularProgressIndicator()
                    }
                }

                // Null or zero-length data both count as size 0, so an array of 1 byte or more is
                // needed before the image content appears.
                val visible = (bytes.value?.size ?: 0) > 0
                AnimatedVisibility(visible = visible) {
                    transactionDetailsCheckImageViewContent(bytes)
                }
            }
        }
    }

    /**
     * The four permission dialogs differ only in their string resources. The rationale dialogs
     * offer a permission request, and the denied dialogs offer to open settings. Each passes both
     * a confirm text and a confirm action, so all four show a confirm button.
     */
    @Composable
    fun CameraRationaleDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_camera_permission_rationale_title),
            text = stringResource(id = R.string.ingo_camera_permission_rationale_text),
            confirmButtonText = stringResource(id = R.string.ingo_request_permission),
            onConfirmClick = confirmOnClick,
            dismissButtonText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

    @Composable
    fun CameraDeniedDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_camera_permission_denied_dialog_title),
            text = stringResource(id = R.string.ingo_camera_permission_denied_text),
            confirmButtonText = stringResource(id = R.string.ingo_open_settings),
            onConfirmClick = confirmOnClick,
            dismissButtonText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

    @Composable
    fun LocationRationaleDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_location_permission_rationale_title),
            text = stringResource(id = R.string.ingo_location_permission_rationale_text),
            confirmButtonText = stringResource(id = R.string.ingo_request_permission),
            onConfirmClick = confirmOnClick,
            dismissButtonText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

    @Composable
    fun LocationDeniedDialog(
        confirmOnClick: () -> Unit,
        dismissOnClick: () -> Unit,
        onDismissRequest: () -> Unit,
    ) {
        IngoAlertDialog(
            onDismissRequest = onDismissRequest,
            title = stringResource(id = R.string.ingo_location_permission_denied_dialog_title),
            text = stringResource(id = R.string.ingo_location_permission_denied_text),
            confirmButtonText = stringResource(id = R.string.ingo_open_settings),
            onConfirmClick = confirmOnClick,
            dismissButtonText = stringResource(id = R.string.ingo_dismiss),
            dismissOnClick = dismissOnClick)
    }

    /**
     * The dismiss button is always shown, while the confirm button needs both confirmButtonText
     * and onConfirmClick. onDismissRequest covers a back press or a tap outside the dialog, so
     * callers can handle those apart from the dismiss button.
     */
    @Composable
    fun IngoAlertDialog(
        onDismissRequest: () -> Unit = { },
        title: String = "Error",
        text: String = "",
        dismissButtonText: String = "Dismiss",
        dismissOnClick: () -> Unit = { },
        confirmButtonText: String? = null,
        onConfirmClick: (() -> Unit)? = null
    )
    {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                if (confirmButtonText != null && onConfirmClick != null)
                {
                    // A confirm button shows only with both its text and its action.
                    MajorButton(text = confirmButtonText, onClick = onConfirmClick, fillWidth = false)
                }
            },
            dismissButton = {
                IngoTextButton(
                    text = dismissButtonText,
                    onClick = dismissOnClick,
                    color = Color(AndroidColor.parseColor(currentTheme().secondaryColor))
                )
            },
            title = {
                PrimaryText(
                    text = title,
                    style = ingoTypography.titleLarge
                )
            },
            text = {
                PrimaryText(
                    text = text,
                    style = ingoTypography.bodyLarge
                )
            },
            containerColor = Color(AndroidColor.parseColor(currentTheme().secondaryBackgroundColor))
        )
    }

    /**
     * Calls palettePreview with nothing added.
     */
    @Composable
    fun PreviewPalette() = palettePreview()
}
