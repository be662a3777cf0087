package uj

// 持有 Koin 实例，并维护一个哈希映射
class a_2(
    // Koin 实例
    val a: org.koin.core.Koin
) {
    // 哈希映射，键和值均为任意类型
    val b: HashMap<Any, Any> = HashMap()
}
