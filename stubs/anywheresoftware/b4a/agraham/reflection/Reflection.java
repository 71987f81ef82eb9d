// Stand-in for agraham's Reflection library: calls methods of Target by name through Java reflection.
package anywheresoftware.b4a.agraham.reflection;

public class Reflection {
    public Object Target;

    public Object RunMethod(String method) throws Exception {
        return Target.getClass().getMethod(method).invoke(Target);
    }

    /** Calls method(arg), the parameter being of the class named argType. */
    public Object RunMethod2(String method, String arg, String argType) throws Exception {
        // arg is passed as the String itself, unlike agraham's library, which converts it to
        // argType first.
        return Target.getClass().getMethod(method, Class.forName(argType)).invoke(Target, arg);
    }
}
