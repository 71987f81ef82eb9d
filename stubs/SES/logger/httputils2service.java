// Stand-in for the B4A module httputils2service: the app names it, nothing here uses it.
package SES.logger;

public class httputils2service {
}
