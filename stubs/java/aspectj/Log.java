// Stand-in for the aspectj.Log annotation, whose aspect library is not in the tree and no Maven
// registry serves (it is not org.aspectj): it marked methods for a logging aspect to trace. Nothing
// weaves aspects in this build, so the annotation is a plain marker kept in the class files.
package aspectj;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
public @interface Log {
}
