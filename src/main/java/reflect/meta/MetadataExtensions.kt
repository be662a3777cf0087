/*
 * Defines a pluggable reader that receives each kind of Kotlin metadata protobuf message with its
 * target source node and a SerializationContext, and that also exposes a set of tables and
 * registries. Implementations are found at runtime through java.util.ServiceLoader. They are
 * loaded on the first access to the companion's extensions list and then cached for the life of
 * the process. The list may hold more than one implementation.
 */
package reflect.meta

import java.util.ServiceLoader
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import nodes.ClassSource
import nodes.ConstructorSource
import nodes.CartLine
import nodes.CartUiState
import nodes.EnumEntrySource
import nodes.FunctionSource
import nodes.PropertySource
import nodes.TypeParameterSource
import nodes.ValueParameterSource
import serialization.SerializationContext

interface MetadataExtensions {
    fun readConstructor(constructor: ConstructorSource, proto: ProtoBuf.Constructor, c: SerializationContext)
    fun readProperty(property: PropertySource, proto: ProtoBuf.Property, c: SerializationContext)
    fun readType(type: CartLine, proto: ProtoBuf.Type, c: SerializationContext)
    fun readFunction(function: FunctionSource, proto: ProtoBuf.Function, c: SerializationContext)
    fun readTypeParameter(typeParameter: TypeParameterSource, proto: ProtoBuf.TypeParameter, c: SerializationContext)
    fun readClass(klass: ClassSource, proto: ProtoBuf.Class, c: SerializationContext)
    fun readTypeAlias(typeAlias: CartUiState, proto: ProtoBuf.TypeAlias, c: SerializationContext)
    fun readEnumEntry(enumEntry: EnumEntrySource, proto: ProtoBuf.EnumEntry, c: SerializationContext)
    fun readValueParameter(valueParameter: ValueParameterSource, proto: ProtoBuf.ValueParameter, c: SerializationContext)

    val stringTable: StringTable
    val nameTable: NameTable
    val typeTable: TypeTable
    val versionTable: VersionTable
    val contextTable: ContextTable
    val propertyRegistry: PropertyRegistry
    val annotationRegistry: AnnotationRegistry
    val defaultRegistry: DefaultRegistry
    val extensionRegistry: ExtensionRegistry

    companion object {
        /**
         * Discovery is deferred until extensions is first read. The default lazy is synchronized,
         * so concurrent first reads load only once. A thrown error is not cached, so a later
         * access tries again.
         */
        private val extensionsLazy = lazy {
            loadExtensions()
        }

        // Implementations are discovered through META-INF/services
        fun loadExtensions() : List<MetadataExtensions> {
            // Uses this interface's own class loader, not the thread context loader, and throws
            // IllegalStateException when no provider is found, so callers never get an empty list.
            // Calling this directly skips the cache and reloads on every call.
            return ServiceLoader.load(
                MetadataExtensions::class.java,
                MetadataExtensions::class.java.classLoader
            )
                .toList()
                .takeIf { it.isNotEmpty() } ?: error("No MetadataExtensions instances found in the classpath. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager")
        }

        /**
         * Reads the shared lazy value, so every access after the first successful load returns the
         * same list.
         */
        val extensions: List<MetadataExtensions>
            get() = extensionsLazy.value
    }
}
