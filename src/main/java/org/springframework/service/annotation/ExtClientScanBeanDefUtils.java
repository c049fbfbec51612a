/*
 * Keeps process-wide static state that decides whether an injection point should be served by a
 * remote client: a switch, a list of Ant-style caller patterns, and a map from interface class
 * name to the bean names that classes inject it under. buildBeanNameForInterface fills the map by
 * reflecting over each given class's @Autowired methods and its @Autowired or @Value fields. It
 * records only injected types that appear among the supplied interface definitions. A build call
 * must run before canCallRemote can return true, while the switch starts on and a null pattern
 * list admits every caller.
 */
package org.springframework.service.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 调用远程服务中需要管理的bean名称定义
 * 
 */
public final class ExtClientScanBeanDefUtils {

    /**
     * Global switch read by canCallRemote. It starts on and is overwritten by every setUseService
     * call.
     */
    private static boolean useService = true;

    /**
     * Ant patterns for caller class names. Null means no restriction, as matchRangPackage shows.
     */
    private static String[] rangePackages = null;

    /**
     * AntPathMatcher splits on '/', so a dotted class name is a single segment and a trailing '*'
     * matches any remainder of it.
     */
    private static PathMatcher pathMatcher = new AntPathMatcher();

    /** 注解标识 */
    private final static Set<Class<? extends Annotation>> autowiredAnnotationTypes = new LinkedHashSet<Class<? extends Annotation>>();

    /**
     * Maps an interface class name to the bean names it is injected under. It stays null until the
     * first build call, and every later build adds to the same map.
     */
    private static Map<String, Set<String>> autowiredAnnotationNames = null;

    static {
        // Order matters: findAutowiredAnnotation returns @Autowired before @Value when a member
        // carries both.
        autowiredAnnotationTypes.add(Autowired.class);
        autowiredAnnotationTypes.add(Value.class);
    }

    /**
     * Changes the caller's array in place, adding '*' to each entry that lacks it. For example,
     * org.springframework.service.annotation becomes org.springframework.service.annotation*,
     * which main then matches against this class's own name. A null entry would fail on endsWith.
     */
    public static void setRangePackages(String[] rangePackages) {
        ExtClientScanBeanDefUtils.rangePackages = rangePackages;
        if (ExtClientScanBeanDefUtils.rangePackages != null) {
            for (int i = 0; i < ExtClientScanBeanDefUtils.rangePackages.length; i++) {
                String rp = ExtClientScanBeanDefUtils.rangePackages[i];
                if (!rp.endsWith("*")) {
                    rp = rp + "*";
                    ExtClientScanBeanDefUtils.rangePackages[i] = rp;
                }
            }
        }
    }

    public static boolean isUseService() {
        return useService;
    }

    public static void setUseService(boolean useService) {
        ExtClientScanBeanDefUtils.useService = useService;
    }

    public static boolean canCallRemote(String callerClassName, Class<?> targetClass) {
        return canCallRemote(callerClassName, targetClass.getName());
    }

    /**
     * True only when the switch is on, the target type is a key in the map and the caller's class
     * name matches a range pattern. The first failing test short-circuits the rest.
     */
    public static boolean canCallRemote(String callerClassName, String targetClassName) {
        if (!isUseService() || !contains(targetClassName) || !matchRangPackage(callerClassName)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when no patterns are set or the array is empty. Otherwise it returns true at
     * the first pattern that matches and false if none does.
     */
    public static boolean matchRangPackage(String path) {
        boolean b = true;
        if (rangePackages != null) {
            for (String rp : rangePackages) {
                b = pathMatcher.match(rp, path);
                if (b) {
                    break;
                }
            }
        }
        return b;
    }

    /**
     * False before any build call has created the map.
     */
    public static boolean contains(String targetClassName) {
        if (autowiredAnnotationNames == null) {
            return false;
        }
        return autowiredAnnotationNames.containsKey(targetClassName);
    }

    /**
     * Checks only annotations present on the member itself, in the order set up in the static
     * block, and returns null when neither is present.
     */
    public static Annotation findAutowiredAnnotation(AccessibleObject ao) {
        for (Class<? extends Annotation> type : autowiredAnnotationTypes) {
            Annotation annotation = ao.getAnnotation(type);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    public static String findAutowiredAnnotationValue(AccessibleObject ao) {
        String v = null;
        Qualifier q = ao.getAnnotation(Qualifier.class);
        if (q != null) {
            v = q.value();
        }
        return v;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers alter what contains
     * sees.
     */
    public static Map<String, Set<String>> getAutowiredAnnotationNames() {
        return autowiredAnnotationNames;
    }

    /**
     * Reflects over the classes named by the given definitions and adds their injection points to
     * the shared map. The result is the same map object that later calls keep growing.
     */
    public static Map<String, Set<String>> buildBeanNameForInterface(Set<BeanDefinitionHolder> rangeInterfaces, Set<BeanDefinitionHolder> interfaces) {

        for (BeanDefinitionHolder beanDefHolder : rangeInterfaces) {
            String targetClassName = beanDefHolder.getBeanDefinition().getBeanClassName();
            addAutowiredAnnotationName(targetClassName, interfaces);
        }
        return autowiredAnnotationNames;
    }

    /**
     * Works like the other overload but walks every definition in the registry, which may include
     * ones already seen. The set keeps a repeated name from being stored twice.
     */
    public static Map<String, Set<String>> buildBeanNameForInterface(BeanDefinitionRegistry registry, Set<BeanDefinitionHolder> interfaces) {

        String[] beanDefinitionNames = registry.getBeanDefinitionNames();
        for (String defName : beanDefinitionNames) {
            String targetClassName = registry.getBeanDefinition(defName).getBeanClassName();
            addAutowiredAnnotationName(targetClassName, interfaces);
        }
        return autowiredAnnotationNames;
    }

    /**
     * Classes that cannot be loaded, and definitions without a class name, are skipped without
     * notice.
     */
    private static void addAutowiredAnnotationName(String targetClassName, Set<BeanDefinitionHolder> interfaces) {
        // The map is created here rather than in the static block, which is why contains returns
        // false until some class has been examined.
        if (autowiredAnnotationNames == null) {
            autowiredAnnotationNames = new HashMap<String, Set<String>>();
        }
        Class<?> targetClass = null;
        try {
            // ClassUtils.getClass from Commons Lang also accepts primitive and array names. A
            // failed load leaves targetClass null, and the class is skipped.
            targetClass = targetClassName == null ? null : ClassUtils.getClass(targetClassName);
        } catch (ClassNotFoundException e) {
        }
        if (targetClass != null) {
            Method[] declaredMethods = targetClass.getDeclaredMethods();
            for (Method method : declaredMethods) {
                // findAnnotation also searches meta-annotations and overridden interface methods,
                // so it can find more than method.getAnnotation would.
                Autowired autowired = AnnotationUtils.findAnnotation(method, Autowired.class);
                if (autowired != null) {
                    // A method-level @Qualifier is used only for single-parameter methods below,
                    // and methods with no parameters are ignored.
                    Qualifier q = AnnotationUtils.findAnnotation(method, Qualifier.class);
                    String v = null;
                    if (q != null) {
                        v = q.value();
                    }

                    Class<?>[] parameterTypes = method.getParameterTypes();

                    // With several parameters, each parameter gets its own name. For example,
                    // init(@Qualifier("a") FooService f, BarService b) records FooService under a,
                    // and records BarService under b's parameter name or, when that is null, under
                    // the BarService class name.
                    if (parameterTypes.length > 1) {
                        int paramIndex = 0;

                        for (Class<?> paramType : parameterTypes) {
                            MethodParameter methodParam = new MethodParameter(method, paramIndex);

                            addAutowiredAnnotationNames(getMethodBeanNameDef(methodParam), paramType.getName(), interfaces);

                            paramIndex++;
                        }

                    } else if (parameterTypes.length == 1) {
                        // The method @Qualifier wins; otherwise the parameter's qualifier or name
                        // is used, as with several parameters.
                        String beanName = v;
                        if (beanName == null) {
                            MethodParameter methodParam = new MethodParameter(method, 0);
                            beanName = getMethodBeanNameDef(methodParam);
                        }

                        addAutowiredAnnotationNames(beanName, parameterTypes[0].getName(), interfaces);
                    }

                }
            }

            Field[] declaredFields = targetClass.getDeclaredFields();
            for (Field field : declaredFields) {
                Annotation annotation = findAutowiredAnnotation(field);
                if (annotation != null) {
                    String typeClass = field.getType().getName();

                    // Static fields are skipped even when annotated, so only instance injection
                    // points are recorded.
                    if (!Modifier.isStatic(field.getModifiers())) {
                        String defBeanName = findAutowiredAnnotationValue(field);
                        addAutowiredAnnotationNames(defBeanName, typeClass, interfaces);
                    }
                }
            }
        }
    }

    public static String getMethodBeanNameDef(MethodParameter methodParam) {
        String value = null;
        Qualifier q = methodParam.getParameterAnnotation(Qualifier.class);
        if (q != null) {
            value = q.value();
        }

        if (value == null || value.trim().length() == 0) {
            value = methodParam.getParameterName();

        }

        return value;
    }

    private static void addAutowiredAnnotationNames(String defBeanName, String typeClass, Set<BeanDefinitionHolder> interfaces) {
        // A null name keys the bean by its type, so an unqualified FooService field is recorded
        // under FooService's full class name.
        if (defBeanName == null) {
            defBeanName = typeClass;
        }
        // A new key is added only when the type is the bean class of one of the given interface
        // definitions, so the map holds only those interfaces. Once a key exists, later names are
        // added regardless of the interface set.
        if (!autowiredAnnotationNames.containsKey(typeClass)) {

            for (BeanDefinitionHolder beanDefHolder : interfaces) {
                if (typeClass.equals(beanDefHolder.getBeanDefinition().getBeanClassName())) {
                    Set<String> set = new LinkedHashSet<String>();
                    set.add(defBeanName);
                    autowiredAnnotationNames.put(typeClass, set);
                }
            }

        } else {
            Set<String> set = autowiredAnnotationNames.get(typeClass);
            if (!set.contains(defBeanName)) {
                set.add(defBeanName);
            }
        }
    }

    /**
     * Demo that sets one range package, then prints this class's name and whether it matches.
     */
    public static void main(String[] args) {
        String[] rangePackages = new String[] { "org.springframework.service.annotation" };
        setRangePackages(rangePackages);

        System.out.println(ExtClientScanBeanDefUtils.class.getName());
        System.out.println(matchRangPackage(ExtClientScanBeanDefUtils.class.getName()));
    }
}
