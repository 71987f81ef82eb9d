// The B4A module starter: the app names it, nothing here uses it.
package SES.logger;

/**
 * Declares no fields or methods, so it holds no state and takes no calls.
 */
public class starter {
}
