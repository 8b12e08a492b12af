package target;

/** The class a ConstantLinker module names as its implementation. */
public class ModuleTarget {
}
