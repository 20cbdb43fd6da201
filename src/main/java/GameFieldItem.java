/**
 * One cell of the game field, packed into a single int so whole cells can be copied with data()
 * and setData(). The static fields are shared by every cell and are read on each updateState()
 * call.
 */
public class GameFieldItem {

    //статические переменные мигания (для дизайна).
    private static int FULL_INT = 0xFFFFFFFF;
    
    /**
     * Bound passed to GUtillMath.rnd when a visible cell in skin mode needs a new image index. The
     * stored index can only read back as -1..30, and 30 is reserved for MATRIX_BRICK_OLD_INDEX.
     */
    public static int MATRIX_IMAGE_BRICK_COUNT     = 0;
    
    public static boolean blink1IsVisible          = false;             // флаг видимости мигающих горящих кубиков
    public static boolean blink2isVisible          = false;            // флаг видимости остальных мигающих кубиков
    
    /**
     * Stored in the 5-bit life counter, so values above 31 wrap (33 is stored as 1). At 0 an
     * emptied hot cell never turns into a trail. With 3, the trail exists for four updates: it is
     * set to 3, counts 2, 1, 0, and is removed on the fifth update.
     */
    public static int TRAIN_LENGTH                 = 3;                             // задержка (в тиках) горения 
    /**
     * 0 means an expired trail goes straight to BRICK_UNDEFINED. Otherwise it becomes
     * BRICK_TRAIN_SPIRIT for this many further countdown steps, also limited to 5 bits.
     */
    public static int TRAIN_DURATION               = 0;
    /**
     * When true, a trail cell on its first update (counter still equal to TRAIN_LENGTH) gets the
     * normal image instead of the trail image.
     */
    public static boolean TRAIN_HIGHLIGHT_FIRST   = true;  // подсвечивать первый горящий кубик
    
    /**
     * Текущее значение поля с игровым итемом (битовое поле флагов\значений).
     */
    private int _data      = 0;
    /** флаг того, что итем уже отрисован на игровом поле. */
    private boolean _isRendered = false;
    
    
    /** Флаг того, что данный итем должен быть отрисован.
    (isVisible) (зависит от brickType()). */
    public static final int FLAG_SHIFT_VISIBLE              = 0;
    /** Флаг мигания итема. */
    public static final int FLAG_SHIFT_BLINK                = 1;
    /** Флаг того, что данный итем должен быть подсвечен. 
    (зависит от isHotBrick(), isFillingHead() и isFillingFull()). */
    public static final int FLAG_SHIFT_HOT                  = 2;
    /** Заполнен ли итем. */
    public static final int FLAG_SHIFT_FILLING_FULL         = 3;
    /** Голова заполнения. */
    public static final int FLAG_SHIFT_FILLING_HEAD         = 4;
    public static final int FLAG_SHIFT_RAIN_POINT           = 5;
    
    /** Картинки матрицы (всего 4 варианта). */
    private static final int MATRIX_BRICK_NORMAL            = 0x00;                 // нормальный
    /**
     * Chosen when a cell is hot and is either not filled or is a filling head.
     */
    private static final int MATRIX_BRICK_BRIGHT            = 0x01;                 // яркий
    /**
     * Used for trail and spirit cells, except the highlighted first step.
     */
    private static final int MATRIX_BRICK_TRAIN             = 0x02;                 // горящий
    /** фон (используется для точки дождя). */
    public static final int MATRIX_BRICK_BG                 = 0x03;
    
    /** Тип картинки матрицы для отображаемого брика. */
    private static final int MATRIX_BRICK_TYPE_SHIFT        = 0x06;                 // сдвиг
    /** 4 типа (картинки). */
    private static final int MATRIX_BRICK_TYPE_MASK         = 0x03;                 // маска (0x00-0x03)
    
    /** индекс картинки, не связанный с положением на игровом поле (выбирается случайно). */
    private static final int MATRIX_BRICK_INDEX_SHIFT       = 0x08;                 // сдвиг
    /** маска индекса картинки. */
    private static final int MATRIX_BRICK_INDEX_MASK        = 0x1F;                 
    
    /** Специальное значение, сигнализирующее о необходимости переприсваивания значения. */
    public static final int MATRIX_BRICK_NEW_INDEX              = -1;
    /** Значение, при котором сохраняется прежний индекс картинки. */
    public static final int MATRIX_BRICK_OLD_INDEX              = MATRIX_BRICK_INDEX_MASK - 1;

    /** Информация о типе кубика на игровом поле. */
    public static final int BRICK_UNDEFINED = 0;        // не определенное значение.
    /**
     * Brick types occupy 3 bits, so values 0..7 are all in use.
     */
    public static final int BRICK_FIELD     = 1;        // кубик игрового поля.    
    public static final int BRICK_FIGURE    = 2;        // кубик фигуры игрока.
    public static final int BRICK_ENEMY     = 3;        // враг.
    /** Пуля (всегда горит). */
    public static final int BRICK_BULLET    = 4;            
    /** Вражеская пуля (не горит). */
    public static final int BRICK_ENEMY_BULLET = 5;
    /**
     * Created only by updateState(), from an undefined cell that was hot or was an unfilled
     * filling head on the previous update.
     */
    private static final int BRICK_TRAIN    = 6;        // горящий след, угасает по счетчику.    
    private static final int BRICK_TRAIN_SPIRIT = 7;    // 7 - призрак горения.

    /** Тип отображаемого брика. */
    private static final int BRICK_SHIFT        = 0x0D;        // сдвиг
    /** 8 типов. */
    private static final int BRICK_MASK         = 0x07;        // маска (0x00-0x07)
    
    /** флаг горящего блока. */
    private static final int BRICK_HOT_FLAG_SHIFT       = 0x11;                 // сдвиг    
    /** флаг одноразового горящего блока. */
    private static final int BRICK_ONCE_HOT_FLAG_SHIFT  = 0x12;                 
    
    /** Счетчик жизни итема. */
    private static final int LIFE_COUNTER_SHIFT = 0x13;   // сдвиг
    /**
     * Layout of _data: bits 0-5 flags, 6-7 image type, 8-12 image index, 13-15 brick type, 17 hot,
     * 18 once-hot, 19-23 life counter (0..31). The trail countdown and the once-hot countdown
     * share this counter.
     */
    private static final int LIFE_COUNTER_MASK  = 0x1F;

    
    /** конструктор по умолчанию. */
    GameFieldItem() {
        _data       = 0;
        _isRendered = false; 
    }
    /** конструктор с переданными только данными игрового итема. */
    GameFieldItem(int data) {
        // Unlike the default constructor, this one runs updateState(), so counters already advance
        // by one step during construction.
        _data       = data;
        _isRendered = false; 
        updateState();
    }
    
    /* Методы по работе с данными. */
    /** получить флаг игрового итема. */
    private boolean getFlagWithShift(int flagShift) {        
        return (_data & (1 << flagShift)) != 0;
    }
    /** установить флаг игрового итема. */
    private void setFlagWithShift(boolean state, int flagShift) {        
        // XOR with all ones gives the complement, so only the chosen bit is cleared.
        _data = state ? _data | (1 << flagShift) : _data & ((1 << flagShift) ^ FULL_INT);
    }
    
    /** Показывать ли этот игровой итем. */
    public boolean isVisible() {
        return getFlagWithShift(FLAG_SHIFT_VISIBLE);
    }
    /** Показывать ли этот игровой итем. */
    private void setIsVisible(boolean state) {
        setFlagWithShift(state, FLAG_SHIFT_VISIBLE);
    }
    /** Мигает ли итем. */
    public boolean isBlinking() {        
        return getFlagWithShift(FLAG_SHIFT_BLINK);
    }
    /** Мигает ли итем. */
    public void setIsBlinking(boolean state) {        
        setFlagWithShift(state, FLAG_SHIFT_BLINK);
    }
    /** Должен ли итем быть подсвеченным. */
    private boolean isHot() {        
        return getFlagWithShift(FLAG_SHIFT_HOT);
    }
    /** Должен ли итем быть подсвеченным. */
    private void setIsHot(boolean state) {        
        setFlagWithShift(state, FLAG_SHIFT_HOT);
    }
    /** Заполнен ли итем. */
    public boolean isFillingFull() {        
        return getFlagWithShift(FLAG_SHIFT_FILLING_FULL);
    }
    /** Заполнен ли итем. */
    public void setIsFillingFull(boolean state) {        
        setFlagWithShift(state, FLAG_SHIFT_FILLING_FULL);
    }
    /** Голова заполнения. */
    public boolean isFillingHead() {        
        return getFlagWithShift(FLAG_SHIFT_FILLING_HEAD);
    }
    /** Голова заполнения. */
    public void setIsFillingHead(boolean state) {        
        setFlagWithShift(state, FLAG_SHIFT_FILLING_HEAD);
    }
    /** Точка дождя. */
    public boolean isRainPoint() {        
        return getFlagWithShift(FLAG_SHIFT_RAIN_POINT);
    }
    /** Точка дождя. */
    public void setIsRainPoint(boolean state) {        
        setFlagWithShift(state, FLAG_SHIFT_RAIN_POINT);
    }
    
    /** Тип картинки матрицы текущего игрового итема. */
    public int matrixBrickType() {        
        return (_data >> MATRIX_BRICK_TYPE_SHIFT) & MATRIX_BRICK_TYPE_MASK;            
    }
    /** Тип картинки матрицы текущего игрового итема. */
    public void setMatrixBrickTypeMask(int newValue) {        
        _data = (_data & ((MATRIX_BRICK_TYPE_MASK << MATRIX_BRICK_TYPE_SHIFT) ^ FULL_INT)) | 
                ((newValue & MATRIX_BRICK_TYPE_MASK) << MATRIX_BRICK_TYPE_SHIFT);
    }
    /** индекс для отображения в дизайне (хранится со смещением на 1). */
    public int matrixBrickIndex() {
        // Stored value is index+1, which lets an all-zero field read back as
        // MATRIX_BRICK_NEW_INDEX (-1). Stored 31 reads back as 30, the OLD_INDEX marker.
        return ((_data >> MATRIX_BRICK_INDEX_SHIFT) & 
        MATRIX_BRICK_INDEX_MASK) + MATRIX_BRICK_NEW_INDEX;
    }
    /** индекс для отображения в дизайне (хранится со смещением на 1). */
    public void setMatrixBrickIndex(int newValue) {
        // Input is masked to 5 bits after the +1 offset, so values outside -1..30 wrap. For
        // example, 31 is stored as 0 and reads back as -1.
        _data = (_data & ((MATRIX_BRICK_INDEX_MASK << MATRIX_BRICK_INDEX_SHIFT) ^ FULL_INT)) | 
                ((( newValue - MATRIX_BRICK_NEW_INDEX) & 
                MATRIX_BRICK_INDEX_MASK) << MATRIX_BRICK_INDEX_SHIFT);
    }
    /** true, если индекс для отображения в дизайне не задан. */
    public boolean matrixBrickIndexIsSet() {
        return matrixBrickIndex() == MATRIX_BRICK_NEW_INDEX;
    }
    /** сбросить индекс для отображения в дизайне. */
    public void invalidateMatrixBrickIndex() {
        setMatrixBrickIndex(MATRIX_BRICK_NEW_INDEX);
    }
    /** Тип кубика. */
    public int brickType() {        
        return (_data >> BRICK_SHIFT) & BRICK_MASK;            
    }
    /** Тип кубика. */
    public void setBrickType(int newValue) {        
        _data = (_data & ((BRICK_MASK << BRICK_SHIFT) ^ FULL_INT)) | 
                ((newValue & BRICK_MASK) << BRICK_SHIFT);
    }
    /** Постоянно горящий ли кирпичик. */
    public boolean isHotBrick() {        
        return getFlagWithShift(BRICK_HOT_FLAG_SHIFT);
    }
    /** Постоянно горящий ли кирпичик. */
    public void setIsHotBrick(boolean state) {        
        setFlagWithShift(state, BRICK_HOT_FLAG_SHIFT);
    }
    /** Однократно горящий кирпичик. */ 
    public boolean isHotOnceBrick() {        
        return getFlagWithShift(BRICK_ONCE_HOT_FLAG_SHIFT);
    }
    /** Однократно горящий кирпичик. */ 
    public void setIsHotOnceBrick(boolean state) {        
        setFlagWithShift(state, BRICK_ONCE_HOT_FLAG_SHIFT);
    }    
    /** Счетчик. */
    public int getLifeCounter() {        
        return (_data >> LIFE_COUNTER_SHIFT) & LIFE_COUNTER_MASK;
    }
    /** Счетчик. */
    public void setLifeCounter(int newValue) {        
        // Values are masked to 0..31, so a negative value or a value of 32 or more wraps instead
        // of saturating.
        _data = (_data & ((LIFE_COUNTER_MASK << LIFE_COUNTER_SHIFT) ^ FULL_INT)) | 
                ((newValue & LIFE_COUNTER_MASK) << LIFE_COUNTER_SHIFT);
    }
    
    /** полные данные брика, включая служебные данные. */
    public final int data()               { return _data; }
    /** (тупо) установить переданное знаение данных в качестве значений данных игрового итема. */
    public final void setData(int newData) { _data  = newData; }
    /** установить переданное значение данных (сохраняя прежний индекс картинки, если в новых данных MATRIX_BRICK_OLD_INDEX). */
    public final void composeData(int newData) {
        // The old index has to be read before _data is replaced, because the new data may carry
        // only the OLD_INDEX marker.
        int mbIndex = matrixBrickIndex();
        _data  = newData;        
        if (matrixBrickIndex() == MATRIX_BRICK_OLD_INDEX) {
            setMatrixBrickIndex(mbIndex);
        }        
        updateState();
    }

    /** Был ли уже нарисован данный кубик на игровом поле или нет. */
    public final boolean isRendered()          { return _isRendered; }
    /** Отметить, нарисован ли данный кубик на игровом поле. */
    public final void setIsRendered(boolean state)   { _isRendered = state; }
        
    /** Инициализация игрового итема (гарантированно очищает данные игрового итема). */
    public final void clear() {        
        _data       = 0;
        _isRendered = false;         
    }

    /** обновить внутреннее состояние исходя из значения новых данных. */
    public final void updateState() {
                
        // Applied before the switch, so the once-hot cell counts as hot for the isHot computation
        // further down, including on the update where it expires.
        if (isHotOnceBrick()) setIsHotBrick(true); 
        
        switch (brickType()) {
            case BRICK_UNDEFINED: { 
                if (Engine.MATRIX_SKIN_RENDERING_ON) {
                    // isHot() here is the flag left by the previous update, so a cell that was hot
                    // and is now empty leaves a trail behind it.
                    if (isHot() && TRAIN_LENGTH > 0) {
                        setIsHotBrick(false);
                        setBrickType(BRICK_TRAIN);
                        setLifeCounter(TRAIN_LENGTH); 
                    }
                    else if (isFillingHead() && !isFillingFull() && TRAIN_LENGTH > 0) {
                        setIsFillingHead(false);
                        setBrickType(BRICK_TRAIN);
                        setLifeCounter(TRAIN_LENGTH);                         
                    } 
                    
                    // Clears the hot-brick flag on an empty cell even when no trail was started,
                    // because TRAIN_LENGTH is 0.
                    if (isHot()) setIsHotBrick(false);
                } else  {
                    if (isHot() && TRAIN_LENGTH > 0) setIsHotBrick(false);
                    // In non-skin mode empty cells never keep blinking.
                    if (isBlinking()) setIsBlinking(false);
                }
            } break;
            case BRICK_TRAIN_SPIRIT: { 
                // At 0 the spirit is removed; otherwise the counter counts down by one per update.
                if (getLifeCounter() == 0) {
                    setBrickType(BRICK_UNDEFINED);
                } else {
                    setLifeCounter(getLifeCounter() - 1);
                }
            } break;
            case BRICK_TRAIN: { 
                // The check comes before the decrement, so the cell survives the update on which
                // the counter reaches 0.
                if (getLifeCounter() == 0) {
                    if (TRAIN_DURATION > 0) {
                        setBrickType(BRICK_TRAIN_SPIRIT);
                        setLifeCounter(TRAIN_DURATION);
                    } else {
                        setBrickType(BRICK_UNDEFINED);
                    }                    
                } else {
                    setLifeCounter(getLifeCounter() - 1);
                }
            } break;
            case BRICK_BULLET: {                
                setIsHotBrick(true);
            } break;
            case BRICK_ENEMY_BULLET: {                
                setIsHotBrick(false);
                setIsHotOnceBrick(false);
            } break;
        } // --- end of switched ---
        
        // Order matters: visibility is computed first, then the rain point can override it, then
        // blinking can hide the cell.
        if (Engine.MATRIX_SKIN_RENDERING_ON)  
            setIsVisible(brickType() != BRICK_UNDEFINED || isFillingFull()); 
        else
            setIsVisible((brickType() == BRICK_UNDEFINED
                || brickType() == BRICK_TRAIN 
                || brickType() == BRICK_TRAIN_SPIRIT)
                && !isFillingFull() ? false : true);        
        
        if (Engine.MATRIX_SKIN_RENDERING_ON) {
            // A rain point is dropped as soon as the cell holds any brick. A rain point on its own
            // makes the cell visible, drawn with the background image.
            if (isRainPoint() && brickType() != BRICK_UNDEFINED) setIsRainPoint(false);            
            if (isRainPoint()) setIsVisible(true);
        }
        
        // Filled cells never blink. Hot bricks follow blink1IsVisible and the others follow
        // blink2isVisible.
        if (!Engine.MATRIX_SKIN_RENDERING_ON && isBlinking() && isVisible() && !isFillingFull()) {
            if (isHotBrick()) setIsVisible(blink1IsVisible);
            else setIsVisible(blink2isVisible);
        }
        
        // This recomputed flag is what the next update's undefined branch reads to decide whether
        // to start a trail.
        setIsHot(isHotBrick() || (isFillingHead() && isFillingFull()));
        
        // Hot cells that are not filled, and hot filling heads, lose their index here, so in skin
        // mode they get a new random image on every update.
        if (isHot() && (!isFillingFull() || isFillingHead()))
            setMatrixBrickIndex(MATRIX_BRICK_NEW_INDEX);            

        if (Engine.MATRIX_SKIN_RENDERING_ON && isVisible()) {
            //--- установка новых индексов при создании новых кубиков ---
            if (matrixBrickIndex() == MATRIX_BRICK_NEW_INDEX) {        
                setMatrixBrickIndex(GUtillMath.rnd(MATRIX_IMAGE_BRICK_COUNT));
            }
            //--- --- 
            if (isHot() && (!isFillingFull() || isFillingHead())) {
                // яркая картинка для горящего кубика
                setMatrixBrickTypeMask(MATRIX_BRICK_BRIGHT);                
            } else if (isFillingFull()) {
                // заполненный кубик - обычная картинка
                setMatrixBrickTypeMask(MATRIX_BRICK_NORMAL);                   
            } else if ((brickType() == BRICK_TRAIN || brickType() == BRICK_TRAIN_SPIRIT) 
                    && (brickType() != BRICK_TRAIN || getLifeCounter() != TRAIN_LENGTH
                        || !TRAIN_HIGHLIGHT_FIRST)
            ) {
                // горящий след (кроме подсвечиваемого первого кубика)                
                setMatrixBrickTypeMask(MATRIX_BRICK_TRAIN);
            } else {
                if (isRainPoint()) {
                    // фон для точки дождя
                    setMatrixBrickTypeMask(MATRIX_BRICK_BG);
                } else {                    
                    // обычная картинка
                    setMatrixBrickTypeMask(MATRIX_BRICK_NORMAL);
                }
            }
        }
        
        // Once-hot cells count down on the same life counter. At 0 both hot flags are cleared, one
        // update after the counter reaches zero.
        if (isHotOnceBrick()) {
            if (getLifeCounter() != 0) {
                setLifeCounter(getLifeCounter() - 1);
            } else {
                setIsHotBrick(false);
                setIsHotOnceBrick(false);
            }
        }
        
        //--- у головы заполнения флаг hot всегда сбрасывается ---
        if (isFillingHead()) {
            // Cleared after the image has been chosen, so a head still gets the bright image but
            // the hot flag does not remain set on it.
            setIsHot(false);
        }
    }
    
    
    /** данные брика фигуры игрока. */
    public static final int playerBrickData() {
        // Built through updateState() so the returned value already contains the visibility flag.
        // In skin mode it also contains a random image index.
        GameFieldItem tempItem = new GameFieldItem();
                
        tempItem.setBrickType(BRICK_FIGURE);
        tempItem.updateState();
        
        return tempItem.data();
    }
    /** данные брика игрового поля. */
    public static final int fieldBrickData() {
        GameFieldItem tempItem = new GameFieldItem();
                
        tempItem.setBrickType(BRICK_FIELD);
        tempItem.updateState();
        
        return tempItem.data();
    }
    
}
