// Stand-in for the B4A module xuiviewsutils: the app names it, nothing here uses it.
package SES.logger;

public class xuiviewsutils {
}
