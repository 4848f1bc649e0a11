package app.ui.like

enum class Direction {
    LEFT, // 只能飞往左侧
    /**
     * ALL picks a side by rotation sign, reaching half of endArea.
     */
    ALL // 随机飞向左侧或右侧
}
