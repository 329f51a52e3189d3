package financial.atomic.muppet.task

/**
 * hideOnClose hides the page's view as the page closes.
 */
class PageOptions {
    var hideOnClose: Boolean = true
}
