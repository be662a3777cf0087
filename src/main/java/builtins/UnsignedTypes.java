/*
 * Builds once, at class initialization, a set of top-level ClassIds from the primitive FqNames of
 * PrimitiveType.NUMBER_TYPES and the string, boolean and enum FqNames, and exposes it through a
 * singleton. getUnsignedNames and getUnsignedClassIds both return that same static set.
 */
package builtins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.e0_2;
import kotlin.collections.w_2;
import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType;

import names.ClassId;
import names.FqName;

public final class UnsignedTypes {
    public static final UnsignedTypes INSTANCE = new UnsignedTypes();
    public static final Set UNSIGNED_TYPES;

    public final Set getUnsignedNames() {
        return UNSIGNED_TYPES;
    }

    public final Set getUnsignedClassIds() {
        return UNSIGNED_TYPES;
    }

    static {
        Iterable numberTypes = (Iterable) PrimitiveType.NUMBER_TYPES;
        Collection fqNames = new ArrayList(w_2.z(numberTypes, 10));
        Iterator typeIterator = numberTypes.iterator();

        while (typeIterator.hasNext()) {
            PrimitiveType type = (PrimitiveType) typeIterator.next();
            // One FqName per number type, in the order NUMBER_TYPES iterates.
            fqNames.add(StandardNames.getPrimitiveFqName(type));
        }

        Collection result = fqNames;
        // e0_2.O0 is applied three times, with the safe FqName of string, then boolean, then enum;
        // result is reassigned each time, so only the last value is used.
        result = e0_2.O0(result, StandardNames.FqNames.string.toSafe());
        result = e0_2.O0(result, StandardNames.FqNames._boolean.toSafe());
        result = e0_2.O0(result, StandardNames.FqNames._enum.toSafe());
        Iterable allFqNames = result;
        // A LinkedHashSet keeps first-seen order and holds an equal ClassId only once.
        Set classIds = new LinkedHashSet();
        ClassId.Companion companion = ClassId.Companion;
        Iterator fqNameIterator = allFqNames.iterator();

        while (fqNameIterator.hasNext()) {
            FqName fqName = (FqName) fqNameIterator.next();
            classIds.add(companion.topLevel(fqName));
        }

        // Assigned once here; both getters return this same instance.
        UNSIGNED_TYPES = classIds;
    }
}
