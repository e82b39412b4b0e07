package converter;

import annotator.Annotation;

import java.util.TreeSet;

/**
 * Находится в allTokenAnnotations. Хранит в себе оболочку слова document со всей нужной информацией:
 * 
 * <br /><br />
 * token - слово;
 * <br />
 * start - позиция начала токена;
 * <br />
 * stop - позиция сразу после последнего символа токена;
 * <br />
 * last - является ли последним в предложении;
 * <br />
 * annotations - список его аннотаций.
 *
 */
public class TokenAnnotations {
    /**
     * Непосредственно слово документа.
     */
    protected String token;
    /**
     * Начальная позиция слова.
     */
    public int start;
    /**
     * Конечная, стоп-позиция слова.
     */
    public int stop;

    /**
     * Список аннотаций, накрываемых данным словом.
     */
    TreeSet<Annotation> annotations = new TreeSet<>();

    /**
     * Текущий тэг.
     */
    String foregexp = "O";
    /**
     * сохраняемый набор аннотаций, когда ожидается дочерний тэг.
     */
    String soregexp = "O";

    /**
     * Является ли данное слово последним в предложении.
     */
    boolean last = false;

    /**
     * The stop offset is exclusive: a token "abc" at 5 has stop 8.
     */
    public TokenAnnotations(String token, int start, int stop) {
        this.token = token;
        this.start = start;
        this.stop = stop;
    }

    // Возвращает множество аннотаций данного токена.

    public TreeSet<Annotation> getAnnotations() {
        // Returns the live set, so changes made by callers affect this token.
        return annotations;
    }

    /**
     * Each annotation prints as <tag,position,isStart>, in the set's sorted order.
     */
    @Override
    public String toString() {
        String ret = this.token + " " + this.start + " " + this.stop;
        for (Annotation annot : this.annotations)
            ret += " <" + annot.getSign().getTag() + "," + annot.getPosition() + "," + annot.isStart() + ">";

        return ret;
    }

    public boolean isLast() {
        return last;
    }

    public String getToken() {
        return token;
    }

    /**
     * Отмечает, является ли слово последним в предложении.
     * 
     * @param last
     *            True - последнее, False - нет.
     */
    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * Current tag label for this token; it starts as "O".
     */
    public void setForegexp(String foregexp) {
        this.foregexp = foregexp;
    }

    /**
     * Holds the saved annotation set while a child tag is expected; it also starts as "O".
     */
    public void setSoregexp(String soregexp) {
        this.soregexp = soregexp;
    }


    /**
     * @return Текущий тэг.
     */
    public String getForegexp() {
        return foregexp;
    }

    /**
     * @return Сохраняемый набор аннотаций, когда ожидается дочерний тэг.
     */
    public String getSoregexp() {
        return soregexp;
    }

}
