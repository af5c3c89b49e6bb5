package com.syvetia.icomp.core.component;

import com.syvetia.icomp.core.property.PropertyDefinition;
import com.syvetia.icomp.core.property.PropertyDefinitionDictionary;
import com.syvetia.icomp.core.util.Assert;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps a certain component interface.
 */
public final class ComponentInterfaceMap {
  /**
   * Mapping of value types to info types.
   */
  private static final Map<Class<?>, Character> PARAMETER_TYPES;
  /**
   * Mapping of primitive types, like <code>int</code> to their object representation, like {@link java.lang.Integer}.
   */
  private static final Map<Class<?>, Class<?>> PRIMITIVE_MAP;
  /**
   * Mapping of value types to property definition types.
   */
  private static final Map<Class<?>, PropertyDefinition.Type> DEF_TYPES;
  /**
   * The base class, like {@link AbstractProxy}.
   */
  private final Class<?> mBaseClass;
  /**
   * The component class which is being inspected.
   */
  private final Class<?> mComponentClass;
  /**
   * Mapping of operation keys to method interfaces.
   */
  private final Map<String, MethodInterfaceImpl> mOperations;
  /**
   * Mapping of listener names to method interfaces.
   */
  private final Map<String, MethodInterfaceImpl> mListeners;
  /**
   * Mapping of property names to property interfaces.
   */
  private final Map<String, PropertyInterfaceImpl> mPropertyNames;
  /**
   * Mapping of property definitions to property interfaces.
   */
  private final Map<PropertyDefinition, PropertyInterfaceImpl> mPropertyDefs;
  /**
   * Mapping of property names to property change listener methods.
   */
  private final Map<String, PropertyChangeMethodInterfaceImpl[]> mChanges;
  
  
  static {
    Map<Class<?>, Class<?>> primitiveMap = new HashMap<Class<?>, Class<?>>();
    primitiveMap.put(Boolean.TYPE, Boolean.class);
    primitiveMap.put(Byte.TYPE, Byte.class);
    primitiveMap.put(Character.TYPE, Character.class);
    primitiveMap.put(Short.TYPE, Short.class);
    primitiveMap.put(Integer.TYPE, Integer.class);
    primitiveMap.put(Long.TYPE, Long.class);
    primitiveMap.put(Float.TYPE, Float.class);
    primitiveMap.put(Double.TYPE, Double.class);
    PRIMITIVE_MAP = Collections.unmodifiableMap(primitiveMap);
    Map<Class<?>, Character> ptMap = new HashMap<Class<?>, Character>();
    ptMap.put(Boolean.class, 'b');
    ptMap.put(Integer.class, 'i');
    ptMap.put(Long.class, 'l');
    ptMap.put(Double.class, 'd');
    ptMap.put(String.class, 's');
    ptMap.put(Date.class, 't');
    ptMap.put(Object[].class, 'a');
    PARAMETER_TYPES = Collections.unmodifiableMap(ptMap);
    DEF_TYPES = new HashMap<Class<?>, PropertyDefinition.Type>();
    DEF_TYPES.put(Boolean.class, PropertyDefinition.Type.BOOLEAN);
    DEF_TYPES.put(Integer.class, PropertyDefinition.Type.INTEGER);
    DEF_TYPES.put(Long.class, PropertyDefinition.Type.LONG);
    DEF_TYPES.put(Double.class, PropertyDefinition.Type.DOUBLE);
    DEF_TYPES.put(String.class, PropertyDefinition.Type.STRING);
    DEF_TYPES.put(Date.class, PropertyDefinition.Type.DATE);
    DEF_TYPES.put(Object[].class, PropertyDefinition.Type.ARRAY);
  }
  
  
  /**
   * Creates one mapping.
   * 
   * @param pBaseClass The base class, like {@link AbstractProxy}.
   * @param pComponentClass The component class which is being inspected.
   */
  private ComponentInterfaceMap(Class<?> pBaseClass, Class<?> pComponentClass) {
    Assert.notNull(pComponentClass, "The component class may not be null.");
    // A null base class fails here with a NullPointerException instead of an assertion message.
    Assert.isTrue(pBaseClass.isAssignableFrom(pComponentClass), "The component class is not valid.");
    mBaseClass = pBaseClass;
    mComponentClass = pComponentClass;
    mOperations = new HashMap<String, MethodInterfaceImpl>();
    mListeners = new HashMap<String, MethodInterfaceImpl>();
    mPropertyNames = new HashMap<String, PropertyInterfaceImpl>();
    mPropertyDefs = new HashMap<PropertyDefinition, PropertyInterfaceImpl>();
    mChanges = new HashMap<String, PropertyChangeMethodInterfaceImpl[]>();
  }
  
  
  /**
   * @return The component interface descriptor.
   */
  private ComponentInterface toInterface() {
    // The raw casts widen the private implementation maps to their public interfaces. The views
    // are backed by maps that nothing changes once this instance is discarded.
    Map<String, MethodInterface> operations = Collections.unmodifiableMap((Map)mOperations);
    Map<String, MethodInterface> listeners = Collections.unmodifiableMap((Map)mListeners);
    Map<String, PropertyInterface> propertyNames = Collections.unmodifiableMap((Map)mPropertyNames);
    Map<PropertyDefinition, PropertyInterface> definitions = Collections.unmodifiableMap((Map)mPropertyDefs);
    Map<String, PropertyChangeMethodInterface[]> changes = Collections.unmodifiableMap((Map)mChanges);
    return new ComponentInterface(mComponentClass, operations, listeners, propertyNames, definitions, changes);
  }
  
  
  /**
   * @param pBaseClass The base class, like {@link AbstractProxy}.
   * @param pComponentClass The component class which is being inspected.
   * @return A mapping of a certain component interface.
   */
  public static ComponentInterface interfaceOf(Class<?> pBaseClass, Class<?> pComponentClass) {
    return interfaceOf(pBaseClass, pComponentClass, false);
  }
  

  /**
   * @param pBaseClass The base class, like {@link AbstractProxy}.
   * @param pComponentClass The component class which is being inspected.
   * @param pLookupPropertyChangeMethods Look for property change methods?
   * @return A mapping of a certain component interface.
   */
  public static ComponentInterface interfaceOf(Class<?> pBaseClass, Class<?> pComponentClass,
      boolean pLookupPropertyChangeMethods) {
    ComponentInterfaceMap cim = new ComponentInterfaceMap(pBaseClass, pComponentClass);
    // Without lookup, only the base class check runs and all maps in the result are empty.
    if (pLookupPropertyChangeMethods) {
      cim.analyze();
    }
    return cim.toInterface();
  }
  

  /**
   * @param pBaseClass The base class, like {@link AbstractProxy}.
   * @param pComponentClass The component class which is being inspected.
   * @param pDictionary Mapping of {@link PropertyDefinition} in order to map properties to definitions.
   * @return A mapping of a certain component interface.
   */
  public static ComponentInterface interfaceOf(Class<?> pBaseClass, Class<?> pComponentClass,
      PropertyDefinitionDictionary pDictionary) {
    Assert.notNull(pDictionary, "The dictionary may not be null.");
    ComponentInterfaceMap cim = new ComponentInterfaceMap(pBaseClass, pComponentClass);
    // Fields and all annotated methods are collected first. Property checks run afterwards, when
    // every accessor of a property is known.
    cim.analyze(pDictionary);
    cim.validateProperties();
    return cim.toInterface();
  }
  
  
  /**
   * @param pBaseClass The base class at which the lookup stops.
   * @param pComponentClass The class in which the method should be searched for.
   * @param pName The name of the method.
   * @param pArguments The arguments of the method.
   * @return The method or <code>null</code>.
   */
  public static Method findDeclaredMethod(Class<?> pBaseClass, Class<?> pComponentClass,
      String pName, Class<?>... pArguments) {
    Class<?> c = pComponentClass;
    // The start class is always searched, even when it is the base class. Otherwise the search
    // stops before the base class, or when the hierarchy ends, and null is returned.
    do {
      try {
        Method m = c.getDeclaredMethod(pName, pArguments);
        // The method is made accessible before it is returned, so private methods can be invoked
        // too.
        m.setAccessible(true);
        return m;
      } catch (NoSuchMethodException e) {
        c = c.getSuperclass();
      }
    } while (c != null && !pBaseClass.equals(c));
    return null;
  }
  

  /**
   * @param pType Some value type of create values.
   * @return The reference type of a certain value primitive or not.
   */
  public static Class<?> getReferenceType(Class<?> pType) {
    return pType.isPrimitive() ? PRIMITIVE_MAP.get(pType) : pType;
  }
  
  
  /**
   * @param pValueType Some value type of create values.
   * @return Primitive parameter type of a certain value.
   */
  public static Class<?> getPrimitiveParameterType(Class<?> pValueType) {
    if (Enum.class.isAssignableFrom(pValueType)) {
      return String.class;
    }
    // Events carry dates as FinalDate.
    if (Date.class.isAssignableFrom(pValueType)) {
      return Date.class;
    }
    Class<?> rt = getReferenceType(pValueType);
    // Enums travel as strings. Types without an entry, including byte, float and char, are passed
    // as Object[]. The result is therefore always a key of PARAMETER_TYPES.
    return PARAMETER_TYPES.containsKey(rt) ? rt : Object[].class;
  }
  
  
  /**
   * @param pValueType Some value type of create values.
   * @return Is a certain value a primitive type?
   */
  public static boolean isPrimitiveParameterType(Class<?> pValueType) {
    // True for Integer, int, String, Date, Object[] and the other table types. It is false for
    // enums and for any type that maps to Object[], such as byte.
    return getPrimitiveParameterType(pValueType).equals(getReferenceType(pValueType));
  }
  
  
  /**
   * @param pValueType Some value type of create values.
   * @return Primitive key of a certain value.
   */
  public static char getPrimitiveParameterKey(Class<?> pValueType) {
    Class<?> c = getPrimitiveParameterType(pValueType);
    // Unboxing cannot fail, since getPrimitiveParameterType only returns keys of PARAMETER_TYPES.
    return PARAMETER_TYPES.get(c);
  }
  
  
  /**
   * @param pValueType Some value type of create values.
   * @return Property definition type for a certain value.
   */
  public static PropertyDefinition.Type getPropertyType(Class<?> pValueType) {
    // Never null, because DEF_TYPES has an entry for every class getPrimitiveParameterType can
    // return.
    return DEF_TYPES.get(getPrimitiveParameterType(pValueType));
  }
  
  
  /**
   * @param pParameters List of parameter types.
   * @return The parameter types as string.
   */
  public static String getParameterTypes(Class<?>... pParameters) {
    char[] keys = new char[pParameters.length];
    for (int i = 0; i < pParameters.length; i++) {
      keys[i] = getPrimitiveParameterKey(pParameters[i]);
    }
    // Interned, so keys built for many methods share one instance.
    return new String(keys).intern();
  }
  
  
  /**
   * @param pParameters List of parameters.
   * @return The parameter types as string.
   */
  public static String getParameterTypes(Object... pParameters) {
    Class<?>[] classes = new Class<?>[pParameters.length];
    for (int i = 0; i < pParameters.length; i++) {
      // A null argument carries no type, so it is keyed as 'a'.
      classes[i] = pParameters[i] == null ? Object[].class : pParameters[i].getClass();
    }
    return getParameterTypes(classes);
  }
  

  /**
   * @param pName Name of a setter or getter.
   * @param pPrefix Prefix that should have been removed.
   * @return The property name of a setter or getter.
   */
  private static String propertyName(String pName, String pPrefix) {
    if (pName.length() == 0) {
	  return pName;
	}
    int len = pPrefix.length();
    // The prefix is removed only when something follows it. For example "m" with prefix "m" stays
    // "m", while "mValue" becomes "Value".
    String name = pName.length() > len && pName.startsWith(pPrefix) ? pName.substring(len) : pName;
    char c1 = name.charAt(0);
    char c2 = name.length() == 1 ? 'a' : name.charAt(1);
    // A second capital letter keeps the name as it is, so "mURL" gives "URL". Otherwise the first
    // letter is lowered: "getX" gives "x" and "fireStarted" with "fire" gives "started".
    return Character.isUpperCase(c2) ? name : Character.toLowerCase(c1) + name.substring(1);
  }

  
  /**
   * Analyzes one property.
   * 
   * @param pPropertyName Property name.
   * @param pDefinition The property definition.
   * @param pDictionary Mapping of {@link PropertyDefinition} in order to map properties to definitions.
   * @return The property interface.
   */
  private PropertyInterfaceImpl analyzeProperty(String pPropertyName, String pDefinition,
      PropertyDefinitionDictionary pDictionary) {
    PropertyInterfaceImpl pii = mPropertyNames.get(pPropertyName);
    if (pii == null) {
      // The name is interned before it becomes a map key and the property's name.
      String propertyName = pPropertyName.intern();
      pii = new PropertyInterfaceImpl(propertyName);
      mPropertyNames.put(propertyName, pii);
    }
    // An empty definition only registers the name. The first non-empty definition is bound and
    // later ones must repeat the same id. One definition may not serve two properties.
    if (pDefinition.length() > 0) {
      if (pii.getDefinition() == null) {
        PropertyDefinition def = pDictionary.getPropertyDefinition(pDefinition);
        if (def == null) {
          throw new ComponentAnalyzeException("Unknown property definition '" + pDefinition +
              "' for property '" + pPropertyName + "'.");
        }
        PropertyInterfaceImpl usedBy = mPropertyDefs.get(def);
        if (usedBy != null) {
          throw new ComponentAnalyzeException("Property definition '" + pDefinition +
              "' used twice: for '" + pPropertyName + "' and '" + usedBy.getName() + "'.");
        }
        pii.setDefinition(def);
        mPropertyDefs.put(def, pii);
      } else if (! pDefinition.equals(pii.getDefinition().getId())) {
        throw new ComponentAnalyzeException("Property '" + pPropertyName + "' defined " +
            "with two different definitions.");
      }
    }
    return pii;
  }
  
  
  /**
   * Analyzes one property.
   * 
   * @param pField The field.
   * @param pDictionary Mapping of {@link PropertyDefinition} in order to map properties to definitions.
   */
  private void analyzeProperty(Field pField, PropertyDefinitionDictionary pDictionary) {
    ComponentProperty cp = pField.getAnnotation(ComponentProperty.class);
    if (cp != null) {
      String property = cp.property().length() > 0 ? cp.property() : propertyName(pField.getName(), "m");
      PropertyInterfaceImpl pii = analyzeProperty(property, cp.definition(), pDictionary);
      pField.setAccessible(true);
      pii.setField(pField);
    }
  }
  
  
  /**
   * @param pA Method A or <code>null</code>.
   * @param pB Method B or <code>null</code>.
   * @return Are both methods not <code>null</code> and compatible?
   */
  private boolean areCompatible(Method pA, Method pB) {
    if (pA == null || pB == null) {
      return false;
    }
    if (pA == pB) {
      return true;
    }
    // Same name, same parameter types and neither private: this is what one method overriding
    // another looks like. Private methods of the same signature in two classes count as a
    // conflict.
    return pA.getName().equals(pB.getName()) && ! Modifier.isPrivate(pA.getModifiers()) &&
        ! Modifier.isPrivate(pB.getModifiers()) &&
        Arrays.equals(pA.getParameterTypes(), pB.getParameterTypes());
  }
  

  /**
   * @param pMethodType Description of the type of method: argument, return or getter method.
   * @param pPropertyName Property name.
   * @param pA Method A that was defined first.
   * @param pB Method B that should be compatible to A.
   */
  private void checkCompatible(String pMethodType, String pPropertyName, Method pA, Method pB) {
    // The first method registered wins; a later one must be compatible or the analysis fails.
    if (pA != null && ! areCompatible(pA, pB)) {
      throw new ComponentAnalyzeException("Two different " + pMethodType +
          " methods are defined for property '" + pPropertyName + "'.");
    }
  }


  /**
   * @param pAnnotations Array of annotations.
   * @return The parameter compatible converter defined by <code>pAnnotations</code>.
   */
  static ParameterCompatibleConverter getConverterFor(Annotation[] pAnnotations) {
    if (pAnnotations != null) {
      for (Annotation annotation : pAnnotations) {
        // Only the first ParameterCompatible annotation among the parameter's annotations is used.
        if (annotation instanceof ParameterCompatible) {
          ParameterCompatible pca = (ParameterCompatible)annotation;
          return ParameterCompatibleMap.instantiate(pca.value());
        }
      }
    }
    return null;
  }


  /**
   * Processes one method that is a component method or listener method.
   * 
   * @param pMethod The method to analyze.
   * @param pName The name of the operation.
   * @param pMap The mapping to use.
   */
  private void analyzeComponentMethod(Method pMethod, String pName,
      Map<String, MethodInterfaceImpl> pMap) {
    Class<?>[] parameterTypes = pMethod.getParameterTypes();
    // Each parameter becomes one letter. For example (int, String, Date) gives "ist". Types
    // outside the table, such as byte, float or any bean, give 'a'.
    String argsKey = getParameterTypes(parameterTypes);
    // The key joins the name and the letters, e.g. "start?is" for start(int, String) and "stop?"
    // for no parameters. Overloads with different letters become separate operations.
    String operation = pName + '?' + argsKey;
    MethodInterface mi = pMap.get(operation);
    // The most derived class is scanned first, so an overriding method is stored and the
    // compatible superclass versions are ignored. Two unrelated methods with the same key abort
    // the analysis.
    if (mi != null && ! areCompatible(pMethod, mi.getMethod())) {
      throw new ComponentAnalyzeException("Operation '" + operation +
          "' defined twice with not compatible methods.");
    }
    if (mi == null) {
      Annotation[][] pas = pMethod.getParameterAnnotations();
      ParameterInterface[] pis = new ParameterInterface[parameterTypes.length];
      for (int i = 0; i < pis.length; i++) {
        pis[i] = new ParameterInterfaceImpl(parameterTypes[i], getConverterFor(pas[i]));
      }
      pMethod.setAccessible(true);
      pMap.put(operation, new MethodInterfaceImpl(pName, operation, argsKey, pis, pMethod));
    }
  }
  
  
  /**
   * Processes one method that is described as a method of the component.
   * 
   * @param pMethod The method to analyze.
   */
  private void analyzeComponentMethod(Method pMethod) {
    ComponentMethod cm = pMethod.getAnnotation(ComponentMethod.class);
    if (cm != null) {
      analyzeComponentMethod(pMethod, cm.operation().length() > 0 ?
          cm.operation() : pMethod.getName(), mOperations);
    }
  }
  
  
  /**
   * Processes one method that is described as a listener of the component.
   * 
   * @param pMethod The method to analyze.
   */
  private void analyzeListenerMethod(Method pMethod) {
    ProxyListenerMethod plm = pMethod.getAnnotation(ProxyListenerMethod.class);
    if (plm != null) {
      analyzeComponentMethod(pMethod, plm.event().length() > 0 ? plm.event() :
        propertyName(pMethod.getName(), "fire"), mListeners);
    }
  }
  
  
  /**
   * Processes one method that describes the getter method of a certain property of the component.
   * 
   * @param pMethod The method to analyze.
   * @param pDictionary Mapping of {@link PropertyDefinition} in order to map properties to definitions.
   */
  private void analyzePropertyGetterMethod(Method pMethod, PropertyDefinitionDictionary pDictionary) {
    ComponentPropertyGetter cpg = pMethod.getAnnotation(ComponentPropertyGetter.class);
    if (cpg != null) {
      // Only a primitive boolean return uses the "is" prefix; a Boolean getter is still stripped
      // of "get".
      boolean isBoolean = boolean.class.equals(pMethod.getReturnType());
      String property = cpg.property().length() > 0 ?
          cpg.property() : propertyName(pMethod.getName(), isBoolean ? "is" : "get");
      PropertyInterfaceImpl pii = analyzeProperty(property, cpg.definition(), pDictionary);
      // A getter with exactly one parameter is taken as the indexed getter. All others go to the
      // plain getter, and validate rejects those that have parameters.
      if (pMethod.getParameterTypes().length == 1) {
        checkCompatible("indexed getter methods", property, pii.getIndexedGetter(), pMethod);
        if (pii.getIndexedGetter() == null) {
          pMethod.setAccessible(true);
          pii.setIndexedGetter(pMethod);
        }
      } else {
        checkCompatible("getter methods", property, pii.getGetter(), pMethod);
        if (pii.getGetter() == null) {
          pMethod.setAccessible(true);
          pii.setGetter(pMethod);
        }
      }
    }
  }
  
  
  /**
   * Processes one method that describes the setter method of a certain property of the component.
   * 
   * @param pMethod The method to analyze.
   * @param pDictionary Mapping of {@link PropertyDefinition} in order to map properties to definitions.
   */
  private void analyzePropertySetterMethod(Method pMethod, PropertyDefinitionDictionary pDictionary) {
    ComponentPropertySetter cps = pMethod.getAnnotation(ComponentPropertySetter.class);
    if (cps != null) {
      String property = cps.property().length() > 0 ?
          cps.property() : propertyName(pMethod.getName(), "set");
      PropertyInterfaceImpl pii = analyzeProperty(property, cps.definition(), pDictionary);
      checkCompatible("setter methods", property, pii.getSetter(), pMethod);
      if (pii.getSetter() == null) {
        pMethod.setAccessible(true);
        pii.setSetter(pMethod);
      }
    }
  }
  
  
  /**
   * @param pList List of property change methods to look in.
   * @param pMethod A method that should be compatible.
   * @return The matching method or <code>null</code>.
   */
  private Method getCompatibleMethod(PropertyChangeMethodInterface[] pList, Method pMethod) {
    for (PropertyChangeMethodInterface pcmi : pList) {
      if (areCompatible(pcmi.getMethod(), pMethod)) {
        return pcmi.getMethod();
      }
    }
    return null;
  }
  
  
  /**
   * Processes one method that is described as a method to be called with a value on property change.
   * 
   * @param pMethod The method to analyze.
   */
  private void analyzePropertyChangeMethod(Method pMethod) {
    ProxyPropertyChange ppc = pMethod.getAnnotation(ProxyPropertyChange.class);
    if (ppc != null) {
      // An explicit value is used first. The name is derived from the method, e.g. "onSpeed" gives
      // "speed", only when names is empty too. All entries of names are added in every case.
      if (ppc.value().length() > 0) {
        addPropertyChangeMethod(pMethod, ppc.value());
      } else if (ppc.names().length == 0) {
        addPropertyChangeMethod(pMethod, propertyName(pMethod.getName(), "on"));
      }
      for (String name : ppc.names()) {
        addPropertyChangeMethod(pMethod, name);
      }
    }
  }
  
  
  /**
   * Adds the listed method to the mapping.
   * 
   * @param pMethod The method to add.
   * @param pName The name of the property.
   */
  private void addPropertyChangeMethod(Method pMethod, String pName) {
    PropertyChangeMethodInterfaceImpl[] list = mChanges.get(pName);
    if (list == null) {
      PropertyChangeMethodInterfaceImpl pcmi = new PropertyChangeMethodInterfaceImpl(pName, pMethod);
      mChanges.put(pName, new PropertyChangeMethodInterfaceImpl[] { pcmi });
      // Made accessible only after the constructor above has accepted the method's signature.
      pMethod.setAccessible(true);
    } else if (getCompatibleMethod(list, pMethod) == null) {
      PropertyChangeMethodInterfaceImpl pcmi = new PropertyChangeMethodInterfaceImpl(pName, pMethod);
      PropertyChangeMethodInterfaceImpl[] extended = Arrays.copyOf(list, list.length + 1);
      extended[list.length] = pcmi;
      mChanges.put(pName, extended);
      pMethod.setAccessible(true);
    }
  }
  
  
  /**
   * Analyzes the component class in order to extract component interface information.
   */
  private void analyze() {
    Class<?> c = mComponentClass;
    // Only property change methods are collected here; operations, listeners and properties stay
    // empty.
    do {
      for (Method m : c.getDeclaredMethods()) {
        analyzePropertyChangeMethod(m);
      }
      c = c.getSuperclass();
    } while (! mBaseClass.equals(c));
  }
  
  
  /**
   * Analyzes the component class in order to extract component interface information.
   * 
   * @param pDictionary Mapping of {@link PropertyDefinition} in order to map properties to definitions.
   */
  private void analyze(PropertyDefinitionDictionary pDictionary) {
    Class<?> c = mComponentClass;
    // Subclasses are walked before superclasses, up to but excluding the base class. Because the
    // first registration wins, overrides in the component class take precedence over inherited
    // ones.
    do {
      for (Field f : c.getDeclaredFields()) {
        analyzeProperty(f, pDictionary);
      }
      for (Method m : c.getDeclaredMethods()) {
        analyzeComponentMethod(m);
        analyzeListenerMethod(m);
        analyzePropertyGetterMethod(m, pDictionary);
        analyzePropertySetterMethod(m, pDictionary);
        analyzePropertyChangeMethod(m);
      }
      c = c.getSuperclass();
    } while (! mBaseClass.equals(c));
  }
  
  
  /**
   * Validates each property.
   */
  private void validateProperties() {
    for (PropertyInterfaceImpl pii : mPropertyNames.values()) {
      pii.validate();
    }
  }

  
  /**
   * Parameter interface implementation.
   */
  private static class ParameterInterfaceImpl implements ParameterInterface {
    /**
     * The value type, like {@link Boolean}, {@link Byte} ...
     */
    private final Class<?> mValueType;
    /**
     * The key of the value type.
     */
    private final char mValueKey;
    /**
     * The type of a property for this parameter.
     */
    private final PropertyDefinition.Type mPropertyType;
    /**
     * The object is an enumeration.
     */
    private final boolean mValueEnum;
    /**
     * Is the value a simple value, like {@link String} or {@link Integer}?
     */
    private final boolean mPrimitive;
    /**
     * The converter of the value or <code>null</code>.
     */
    private final ParameterCompatibleConverter mValueConverter;


    /**
     * Creates one parameter interface.
     * 
     * @param pValueType Value type of the information.
     * @param pConverter The parameter converter or <code>null</code>.
     */
    ParameterInterfaceImpl(Class<?> pValueType, ParameterCompatibleConverter pConverter) {
      Assert.notNull(pValueType, "The value type may not be null.");
      mValueType = pValueType;
      // An explicit converter forces the array form, key 'a' and type ARRAY, whatever the declared
      // type is.
      if (pConverter != null) {
        mPropertyType = PropertyDefinition.Type.ARRAY;
        mValueKey = getPrimitiveParameterKey(Object[].class);
        mPrimitive = false;
        mValueEnum = false;
        mValueConverter = pConverter;
      } else {
        mValueKey = getPrimitiveParameterKey(pValueType);
        mPropertyType = ComponentInterfaceMap.getPropertyType(pValueType);
        Class<?> primType = getPrimitiveParameterType(pValueType);
        mPrimitive = primType.equals(ComponentInterfaceMap.getReferenceType(pValueType));
        mValueEnum = Enum.class.isAssignableFrom(pValueType);
        // A type that is neither a table type nor an enum needs a registered converter, or
        // construction fails. A byte parameter falls in this case because it maps to Object[].
        if (! mPrimitive && ! mValueEnum) {
          mValueConverter = ParameterCompatibleMap.converterFor(pValueType);
          Assert.notNull(mValueConverter, "A converter is needed for %s.", pValueType);
        } else {
          mValueConverter = null;
        }
      }
    }


    /**
     * @return The value type, like {@link Boolean}, {@link Byte} ...
     */
    public Class<?> getValueType() {
      return mValueType;
    }


    /**
     * @return The key of the value type.
     */
    public char getValueKey() {
      return mValueKey;
    }


    /**
     * @return Type of a property for this parameter.
     */
    public PropertyDefinition.Type getPropertyType() {
      return mPropertyType;
    }


    /**
     * @return Is the value a simple value, like {@link String} or {@link Integer}?
     */
    public boolean isPrimitive() {
      return mPrimitive;
    }


    /**
     * @return Is the value an enumeration?
     */
    public boolean isValueEnum() {
      return mValueEnum;
    }


    /**
     * @return The converter of the value or <code>null</code>.
     */
    public ParameterCompatibleConverter getValueConverter() {
      return mValueConverter;
    }
  }

  
  /**
   * Method interface implementation.
   */
  private static class MethodInterfaceImpl implements MethodInterface {
    /**
     * The name of the operation.
     */
    private final String mName;
    /**
     * The operation key.
     */
    private final String mOperation;
    /**
     * The parameters of the operation.
     */
    private final ParameterInterface[] mArguments;
    /**
     * The parameters of the operation as string.
     */
    private final String mArgumentsKey;
    /**
     * The method invoked for this operation.
     */
    private final Method mMethod;
    
    
    /**
     * Creates one method interface.
     * 
     * @param pName The name of the operation.
     * @param pOperation The operation key.
     * @param pArgKey The parameters of the operation.
     * @param pArguments Argument types.
     * @param pMethod The method.
     */
    MethodInterfaceImpl(String pName, String pOperation, String pArgKey,
        ParameterInterface[] pArguments, Method pMethod) {
      Assert.notNull(pName, "The name may not be null.");
      Assert.notNull(pOperation, "The operation may not be null.");
      Assert.notNull(pArgKey, "The arguments key may not be null.");
      Assert.notNull(pArguments, "The arguments may not be null.");
      Assert.notNull(pMethod, "The method may not be null.");
      mName = pName;
      mOperation = pOperation;
      // The arguments are copied on the way in and out, so callers cannot change the stored
      // parameters.
      mArguments = pArguments.clone();
      mArgumentsKey = pArgKey;
      mMethod = pMethod;
    }


    /**
     * @return The name of the operation.
     */
    public String getName() {
      return mName;
    }


    /**
     * @return The operation key.
     */
    public String getOperation() {
      return mOperation;
    }


    /**
     * @return The parameters of the operation.
     */
    public ParameterInterface[] getArguments() {
      return mArguments.clone();
    }


    /**
     * @return The parameters of the operation as string.
     */
    public String getArgumentsKey() {
      return mArgumentsKey;
    }


    /**
     * @return The method invoked for this operation.
     */
    public Method getMethod() {
      return mMethod;
    }
  }
  
  
  /**
   * Property interface implementation.
   */
  private static class PropertyInterfaceImpl implements PropertyInterface {
    
    /**
     * Name of the property.
     */
    private final String mName;
    /**
     * Definition of the property.
     */
    private PropertyDefinition mDefinition;
    /**
     * Parameter interface of the getter method.
     */
    private ParameterInterface mGetterValueInterface;
    /**
     * Parameter interface of the setter method.
     */
    private ParameterInterface mSetterValueInterface;
    /**
     * Accessor field.
     */
    private Field mField;
    /**
     * Property getter method.
     */
    private Method mGetter;
    /**
     * Indexed property getter method.
     */
    private Method mIndexedGetter;
    /**
     * Property setter method.
     */
    private Method mSetter;
    
    
    /**
     * Creates one property interface implementation.
     * 
     * @param pName Name of the property.
     */
    PropertyInterfaceImpl(String pName) {
      mName = pName;
    }


    /**
     * @return Name of the property.
     */
    public String getName() {
      return mName;
    }


    /**
     * @return Definition of the property.
     */
    public PropertyDefinition getDefinition() {
      return mDefinition;
    }
    
    
    /**
     * @param pDefinition Definition of the property.
     */
    public void setDefinition(PropertyDefinition pDefinition) {
      mDefinition = pDefinition;
    }
    
    
    /**
     * Validates this property and initializes the getter and setter parameter interfaces.
     */
    void validate() {
      // Every property needs a definition from the dictionary by now, even if it was found only
      // through an accessor without one.
      if (mDefinition == null) {
        throw new ComponentAnalyzeException("The property definition for '" + mName + "' has not been defined.");
      }
      boolean indexed = mDefinition.isIndexed();
      if (mField != null) {
        checkValue("field", indexed, mField.getType());
      }
      // The getter interface is built and checked before the setter interface. The first failure
      // stops validation.
      mGetterValueInterface = checkGetterValueInterface();
      mSetterValueInterface = checkSetterValueInterface();
    }


    /**
     * @param pAnnotation The parameter compatible annotation.
     * @return The converter for the annotation.
     */
    private ParameterCompatibleConverter getConverterForAnnotation(ParameterCompatible pAnnotation) {
      return pAnnotation == null ? null : ParameterCompatibleMap.instantiate(pAnnotation.value());
    }


    /**
     * @param pDescription Description of the method.
     * @param pIndexed Is the property indexed?
     * @param pType Class of the method.
     */
    private void checkValue(String pDescription, boolean pIndexed, Class<?> pType) {
      Class<?> t = pType;
      if (pIndexed) {
        if (! t.isArray()) {
          throw new ComponentAnalyzeException("Property " + pDescription + " of " + mName +
              " should be an array because the property is indexed.");
        }
        t = pType.getComponentType();
      }
      PropertyDefinition.Type pt = getPropertyType(t);
      if (pt != mDefinition.getType()) {
        throw new ComponentAnalyzeException("Property " + pDescription + " of " + mName +
            " has type " + pt + " which is not the expected type " + mDefinition.getType() + ".");
      }
    }
    
    
    /**
     * @return Parameter interface of the getter method.
     */
    public ParameterInterface getGetterValueInterface() {
      return mGetterValueInterface;
    }
    
    
    /**
     * @return Initializes the getter parameter interface.
     */
    private ParameterInterface checkGetterValueInterface() {
      boolean indexed = mDefinition.isIndexed();
      if (mIndexedGetter != null && ! indexed) {
        throw new ComponentAnalyzeException("No indexed getter may be defined for property " +
            mName + " because it is not an indexed property.");
      }
      if (mIndexedGetter != null) {
        Class<?>[] paramTypes = mIndexedGetter.getParameterTypes();
        // analyzePropertyGetterMethod only stores indexed getters that take one parameter, so
        // index 0 exists.
        if (! int.class.equals(paramTypes[0])) {
          throw new ComponentAnalyzeException("The indexed getter of property " +
              mName + " is not valid because it does not contain an index as parameter.");
        }
      }
      if (mGetter == null) {
        if (mField == null) {
          throw new ComponentAnalyzeException("Missing field or getter for property " + mName + ".");
        }
        // The field alone serves as getter. For an indexed property its array element type is
        // used; the array shape was already checked in validate.
        Class<?> t = indexed ? mField.getType().getComponentType() : mField.getType();
        ParameterCompatible a = mField.getAnnotation(ParameterCompatible.class);
        ParameterInterface itf = new ParameterInterfaceImpl(t, getConverterForAnnotation(a));
        if (mIndexedGetter != null && ! mIndexedGetter.getReturnType().isAssignableFrom(t)) {
          throw new ComponentAnalyzeException("The return type " + mIndexedGetter.getReturnType() +
              " of the indexed getter is not assignable from the field type " + t + ".");
        }
        return itf;
      } else {
        if (mGetter.getParameterTypes().length != 0) {
          throw new ComponentAnalyzeException("The getter of " + mName + " may not have any parameters.");
        }
        checkValue("getter", indexed, mGetter.getReturnType());
        Class<?> t = mGetter.getReturnType();
        ParameterCompatible a = mGetter.getAnnotation(ParameterCompatible.class); 
        // The field's more specific type and its annotation replace the getter's return type when
        // the getter gives no annotation and can return the field's type.
        if (a == null && mField != null && mGetter.getReturnType().isAssignableFrom(mField.getType())) {
          a = mField.getAnnotation(ParameterCompatible.class);
          t = mField.getType();
        }
        Class<?> ct = indexed ? t.getComponentType() : t;
        ParameterInterface itf = new ParameterInterfaceImpl(ct, getConverterForAnnotation(a));
        if (mIndexedGetter != null && ! mIndexedGetter.getReturnType().isAssignableFrom(ct)) {
          throw new ComponentAnalyzeException("The return type " + mIndexedGetter.getReturnType() +
              " of the indexed getter is not assignable from the getter return type " +
              ct + ".");
        }
        return itf;
      }
    }


    /**
     * @return Parameter interface of the setter method.
     */
    public ParameterInterface getSetterValueInterface() {
      return mSetterValueInterface;
    }
    
    
    /**
     * @return Initializes the setter parameter interface.
     */
    private ParameterInterface checkSetterValueInterface() {
      boolean indexed = mDefinition.isIndexed();
      if (mSetter == null) {
        if (mField == null) {
          // Neither a setter nor a field: the property has no setter interface.
          return null;
        }
        Class<?> t = indexed ? mField.getType().getComponentType() : mField.getType();
        ParameterCompatible a = mField.getAnnotation(ParameterCompatible.class);
        return new ParameterInterfaceImpl(t, getConverterForAnnotation(a));
      } else {
        if (! void.class.equals(mSetter.getReturnType())) {
          throw new ComponentAnalyzeException("The setter of " + mName + " is not valid because " +
              "it may not have a return type.");
        }
        Class<?>[] paramTypes = mSetter.getParameterTypes();
        Class<?> valueType;
        ParameterCompatibleConverter converter;
        if (indexed) {
          if (paramTypes.length != 2 || ! int.class.equals(paramTypes[0])) {
            throw new ComponentAnalyzeException("The setter of " + mName + " is not valid, " +
                "because it does not respect the arguments of an indexed setter " +
                "(2 arguments with the first one being 'int').");
          }
          valueType = paramTypes[1];
          converter = ComponentInterfaceMap.getConverterFor(mSetter.getParameterAnnotations()[1]);
        } else {
          if (paramTypes.length != 1) {
            throw new ComponentAnalyzeException("The setter of " + mName + " is not valid, " +
                "because it does not respect the arguments of a non indexed setter (1 argument).");
          }
          valueType = paramTypes[0];
          converter = ComponentInterfaceMap.getConverterFor(mSetter.getParameterAnnotations()[0]);
        }
        // The value type is already the element type for indexed setters, so it is compared as not
        // indexed.
        checkValue("setter", false, valueType);
        // The converter comes from the parameter annotation first, then the method annotation, and
        // last the field annotation when the field's element type equals the parameter type
        // exactly.
        if (converter == null) {
          converter = getConverterForAnnotation(mSetter.getAnnotation(ParameterCompatible.class));
        }
        if (converter == null && mField != null && valueType.equals(indexed ?
            mField.getType().getComponentType() : mField.getType())) {
          converter = getConverterForAnnotation(mField.getAnnotation(ParameterCompatible.class));
        }
        return new ParameterInterfaceImpl(valueType, converter);
      }
    }


    /**
     * @return Accessor field.
     */
    public Field getField() {
      return mField;
    }
    
    
    /**
     * @param pField Accessor field.
     */
    public void setField(Field pField) {
      mField = pField;
    }


    /**
     * @return Property getter method.
     */
    public Method getGetter() {
      return mGetter;
    }


    /**
     * @param pGetter Property getter method.
     */
    public void setGetter(Method pGetter) {
      mGetter = pGetter;
    }


    /**
     * @return Indexed property getter method.
     */
    public Method getIndexedGetter() {
      return mIndexedGetter;
    }


    /**
     * @param pGetter Indexed property getter method.
     */
    public void setIndexedGetter(Method pGetter) {
      mIndexedGetter = pGetter;
    }


    /**
     * @return Property setter method.
     */
    public Method getSetter() {
      return mSetter;
    }


    /**
     * @param pSetter Property setter method.
     */
    public void setSetter(Method pSetter) {
      mSetter = pSetter;
    }
  }
  
  
  /**
   * Interface property change method implementation.
   */
  private static class PropertyChangeMethodInterfaceImpl implements PropertyChangeMethodInterface {
    /**
     * Maximum number of parameters.
     */
    private static final int MAX_ARGS = 3;
    /**
     * Set that contains all basic data types that are not expected to be the ownner type.
     */
    private static final Set<Class<?>> DATA_TYPES = new HashSet<Class<?>>(Arrays.asList(
        Boolean.class, Byte.class, Character.class, Short.class,
        Integer.class, Long.class, Float.class, Double.class, String.class, Date.class));
    
    /**
     * The name of the property.
     */
    private final String mPropertyName;
    /**
     * Is the property indexed?
     */
    private final Boolean mIndexed;
    /**
     * Owner type of the property.
     */
    private final Class<?> mOwnerType;
    /**
     * Value type of the property to receive as argument.
     */
    private final Class<?> mValueType;
    /**
     * Primitive value type; no sub type is accepted?
     */
    private final boolean mPrimitive;
    /**
     * The property change method to call.
     */
    private final Method mMethod;
    
    
    /**
     * @param pPropertyName The name of the property.
     * @param pMethod The property change method to call.
     */
    PropertyChangeMethodInterfaceImpl(String pPropertyName, Method pMethod) {
      Assert.notNull(pPropertyName, "The name of the property may not be null.");
      Assert.notNull(pMethod, "The method may not be null.");
      mPropertyName = pPropertyName;
      mMethod = pMethod;
      if (! void.class.equals(pMethod.getReturnType())) {
        throw new ComponentAnalyzeException("The property change method must be void.");
      }
      Class<?>[] args = pMethod.getParameterTypes();
      if (args.length > MAX_ARGS) {
        throw new ComponentAnalyzeException("Invalid number of arguments " +
            args.length + " for a property change method (maximum is " +
            MAX_ARGS + ").");
      }
      Class<?> ownerType = null;
      Boolean indexed = null;
      Class<?> valueType = null;
      boolean primitive = false;
      // The parameters decide the role of each argument. With none, any event with the name
      // matches. With one simple data type, e.g. onSpeed(double), the argument is the value. Any
      // other single type, including enums and Object[], is the owner and receives the event
      // source. With two, a leading int, e.g. (int, String), means indexed, and any other first
      // type is the owner. With three, the shape must be (owner, int, value).
      if (args.length > 0) {
        valueType = ComponentInterfaceMap.getReferenceType(args[args.length - 1]);
        // True only when the last parameter is primitive, e.g. double maps to Double.
        // isCompatibleWith then rejects null new values, which could not be passed to that
        // parameter.
        primitive = valueType != args[args.length - 1];
        if (args.length == 1) {
          indexed = Boolean.FALSE;
          if (!DATA_TYPES.contains(valueType)) {
            ownerType = valueType;
            valueType = null;
          }
        } else {
          indexed = int.class.equals(args[args.length - 2]);
          if (args.length == 3) {
            // Boolean.valueOf returns the canonical FALSE instance, so this identity test matches
            // every non-indexed result of the line above.
            if (indexed == Boolean.FALSE) {
              throw new ComponentAnalyzeException("Invalid number of arguments " + args.length +
                  " for a not indexed property (maximum is " + (MAX_ARGS - 1) + ").");
            }
            ownerType = args[0];
          } else if (indexed == Boolean.FALSE) {
            ownerType = args[0];
          }
        }
      }
      mOwnerType = ownerType;
      mIndexed = indexed;
      mValueType = valueType;
      mPrimitive = primitive;
    }

    
    /**
     * @return The name of the property that triggers a call to the method.
     */
    public String getPropertyName() {
      return mPropertyName;
    }


    /**
     * @return The expected type of source of the property change event.
     */
    public Class<?> getOwnerType() {
      return mOwnerType;
    }
    
    
    /**
     * @return Is the property indexed?
     */
    public Boolean isIndexed() {
      return mIndexed;
    }


    /**
     * @return The expected value of the property to receive as argument.
     */
    public Class<?> getValueType() {
      return mValueType;
    }


    /**
     * @param pEvent The property change to test.
     * @return Is a certain event compatible?
     */
    public boolean isCompatibleWith(PropertyChangeEvent pEvent) {
      if (! mPropertyName.equals(pEvent.getPropertyName())) {
        return false;
      }
      if (mOwnerType != null && ! mOwnerType.isInstance(pEvent.getSource())) {
        return false;
      }
      if (mIndexed != null) {
        boolean idx = mIndexed;
        // When the argument shape fixed indexing, the event kind must agree: indexed methods take
        // only IndexedPropertyChangeEvent and non-indexed ones never do. A method without
        // arguments leaves mIndexed null and accepts both.
        if (idx != pEvent instanceof IndexedPropertyChangeEvent) {
          return false;
        }
      }
      Object nv = pEvent.getNewValue();
      // A null new value, or a method without a value argument, matches unless the value parameter
      // is primitive. Otherwise the value must be an instance of the boxed type.
      return mValueType != null && nv != null ? mValueType.isInstance(nv) : ! mPrimitive;
    }


    /**
     * @param pEvent The property change event which should be passed.
     * @return The matching argument list.
     */
    public Object[] toArgumentList(PropertyChangeEvent pEvent) {
      // Positions follow the shapes accepted by the constructor: the owner is first, the index is
      // second to last and the value is last. For (int, String) the index goes to slot 0 and the
      // value to slot 1.
      Object[] args = new Object[mMethod.getParameterTypes().length];
      if (mOwnerType != null) {
        args[0] = pEvent.getSource();
      }
      if (Boolean.TRUE.equals(mIndexed)) {
        IndexedPropertyChangeEvent ipc = (IndexedPropertyChangeEvent)pEvent;
        args[args.length - 2] = ipc.getIndex();
      }
      if (mValueType != null) {
        args[args.length - 1] = pEvent.getNewValue();
      }
      return args;
    }


    /**
     * @return The property change method to call.
     */
    public Method getMethod() {
      return mMethod;
    }
  }
}
