/*
 * Runs one trivia game screen: it builds the answer and status views, refreshes the question set
 * through Game.refreshTrivia, and then starts a GameSession that drives play through the
 * GameSessionDelegate callbacks. For each question, askQuestion records it as seen and
 * renderQuestion resets the views and starts a repeating Timer that lowers the points on offer
 * from the question's maximum towards its minimum. A tap on an answer marks the choice, records
 * correct answers and passes the remaining points to the session, which replies through update,
 * askQuestion, gameOver or replenish. Countdown ticks, question renders and lives updates are
 * posted to the main thread.
 */
package com.priraro.wif.presentationlayer.controllers.trivia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.priraro.wif.R;
import com.priraro.wif.WorldInFiguresActivity;
import com.priraro.wif.businesslayer.analytics.WIFAnalytics;
import com.priraro.wif.businesslayer.game.Game;
import com.priraro.wif.businesslayer.game.GameCompletionHandler;
import com.priraro.wif.businesslayer.game.GameSession;
import com.priraro.wif.businesslayer.game.GameSessionDelegate;
import com.priraro.wif.datalayer.classes.QuestionCorrect;
import com.priraro.wif.datalayer.classes.QuestionSeen;
import com.priraro.wif.datalayer.model.other.QuestionUnmanaged;
import com.priraro.wif.presentationlayer.controllers.other.BaseFragment;
import com.priraro.wif.presentationlayer.views.DigitalLabel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own four answer buttons and receives the session callbacks; m_answered and
 * m_answersVisible together decide whether a timer tick or an answer tap has any effect.
 */
public class TriviaPlayFragment extends BaseFragment implements View.OnClickListener, GameSessionDelegate
{
    private DigitalLabel m_scoreDigitalLabel = null;

    private DigitalLabel m_timerDigitalLabel = null;
    private ImageView m_livesIcon1ImageView = null;
    private ImageView m_livesIcon2ImageView = null;
    private ImageView m_livesIcon3ImageView = null;

    private AppCompatTextView m_questionTextView = null;

    private RelativeLayout m_answerView = null;

    private AppCompatButton m_answer1Button = null;
    private ImageView m_answer1Image = null;

    private AppCompatButton m_answer2Button = null;
    private ImageView m_answer2Image = null;

    private AppCompatButton m_answer3Button = null;
    private ImageView m_answer3Image = null;

    private AppCompatButton m_answer4Button = null;
    private ImageView m_answer4Image = null;

    private RelativeLayout m_resultView = null;
    private ImageView m_resultImageView = null;
    private AppCompatTextView m_resultLabel = null;

    private GameSession m_gameSession = null;

    /**
     * Question now on screen; onClick and updateAnswers compare the tapped button against its
     * one-based correct answer.
     */
    private QuestionUnmanaged m_currentQuestion = null;

    /**
     * Set by the first answer tap and cleared by renderQuestion; while set, further taps are
     * ignored and timer ticks leave the count alone.
     */
    private boolean m_answered = false;

    /**
     * Points still on offer for the current question: renderQuestion sets it to getMaxPoints, each
     * tick lowers it by m_step, and it never drops below m_end, which holds getMinPoints.
     */
    private int m_count = 0;
    private int m_step = 0;
    private int m_end = 0;

    /**
     * At most one Timer is kept: decrementCount cancels the previous one before scheduling a new
     * one, and onDestroyView cancels the last.
     */
    private Timer m_timer = null;

    /**
     * Last score reported by the session, kept so gameOver can rank it and pass it on.
     */
    private int m_score = 0;

    /**
     * Becomes true only once at least one answer button is shown for the current question; while
     * false, timer ticks change nothing.
     */
    private boolean m_answersVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        m_scoreDigitalLabel = ret.findViewById(R.id.fragment_triviaplay_score_digitallabel);

        m_timerDigitalLabel = ret.findViewById(R.id.fragment_triviaplay_timer_digitallabel);
        m_timerDigitalLabel.setLabelGap(1);

        m_livesIcon1ImageView = ret.findViewById(R.id.fragment_triviaplay_life1_imageview);
        m_livesIcon2ImageView = ret.findViewById(R.id.fragment_triviaplay_life2_imageview);
        m_livesIcon3ImageView = ret.findViewById(R.id.fragment_triviaplay_life3_imageview);

        m_questionTextView = ret.findViewById(R.id.fragment_triviaplay_question_textview);

        m_answerView = ret.findViewById(R.id.fragment_triviaplay_answer_layout);

        m_answer1Button = ret.findViewById(R.id.fragment_triviaplay_answer1_button);
        // The tags 0 to 3 are the zero-based answer index that onClick and updateAnswers read
        // back, whereas the question's correct answer is numbered from 1.
        m_answer1Button.setTag(0);
        m_answer1Button.setOnClickListener(this);

        m_answer2Button = ret.findViewById(R.id.fragment_triviaplay_answer2_button);
        m_answer2Button.setTag(1);
        m_answer2Button.setOnClickListener(this);

        m_answer3Button = ret.findViewById(R.id.fragment_triviaplay_answer3_button);
        m_answer3Button.setTag(2);
        m_answer3Button.setOnClickListener(this);

        m_answer4Button = ret.findViewById(R.id.fragment_triviaplay_answer4_button);
        m_answer4Button.setTag(3);
        m_answer4Button.setOnClickListener(this);

        m_answer1Image = ret.findViewById(R.id.fragment_triviaplay_answer1_imageview);
        m_answer2Image = ret.findViewById(R.id.fragment_triviaplay_answer2_imageview);
        m_answer3Image = ret.findViewById(R.id.fragment_triviaplay_answer3_imageview);
        m_answer4Image = ret.findViewById(R.id.fragment_triviaplay_answer4_imageview);

        m_resultView = ret.findViewById(R.id.fragment_triviaplay_result_layout);
        m_resultImageView = ret.findViewById(R.id.fragment_triviaplay_answerthumb_imageView);
        m_resultLabel = ret.findViewById(R.id.fragment_triviaplay_correctincorrect_textView);

        // Both panels stay hidden until the first question is rendered, so nothing shows while the
        // questions are being refreshed.
        m_answerView.setVisibility(View.INVISIBLE);
        m_resultView.setVisibility(View.INVISIBLE);

        m_gameSession = new GameSession(getActivity());
        // The delegate is set before start is called, so the first askQuestion already reaches
        // this fragment.
        m_gameSession.setDelegate(this);

        // Refresh the questions, and then start the game when that completes
        Game.refreshTrivia(getActivity(), ((WorldInFiguresActivity)getActivity()).getModelHelper(), new GameCompletionHandler()
        {
            @Override
            public void completionHandler()
            {
                m_gameSession.start();
            }
        });

        return ret;
    }

    @Override
    public void onDestroyView()
    {
        // The countdown ends with the view: the game is over, replenished or left
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }

        super.onDestroyView();
    }

    /**
     * Callers pass the count already zero-padded to three digits.
     */
    public void updateTimer(String text)
    {
        m_timerDigitalLabel.setValue(text);
    }

    /**
     * Called from the Timer's own thread, so the tick is handed to the main thread, where it
     * changes the label; without an activity the tick is dropped.
     */
    private void timerFunc()
    {
        if (getActivity() != null)
        {
            WorldInFiguresActivity.postTaskToMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // NOTE: Can get called even when new stages are being started
                    if (m_answersVisible && !m_answered )
                    {
                        // Stops once m_count is no longer above m_end. With max 100, min 10 and
                        // step 20 the display reads 080, 060, 040, 020, 010, so the last step
                        // stops at the minimum.
                        if ((m_count > m_end))
                        {
                            m_count = Math.max(m_count - m_step, m_end);
                            updateTimer(String.format("%03d", m_count));
                        }
                    }
                }
            });
        }
    }

    /**
     * Restarts the countdown. The delay, in milliseconds, is both the wait before the first tick
     * and the period between ticks, so with 1000 the first drop comes a second after the question
     * appears and one follows every second.
     */
    private void decrementCount(int delay)
    {
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }

        m_timer = new Timer();

        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                timerFunc();
            }
        };

        m_timer.schedule(timerTask, delay, delay);
    }

    private void animateAnswer(Button button, String answer)
    {
        button.setText(answer);
        button.setVisibility(View.VISIBLE);
        m_answersVisible = true;
    }

    /**
     * Posted to the main thread because it changes views and the same countdown fields that
     * timerFunc's ticks read there. If the question has no answers, no button is shown,
     * m_answersVisible stays false and the count never drops.
     */
    private void renderQuestion(final QuestionUnmanaged question, final int step, final int delay)
    {
        WorldInFiguresActivity.postTaskToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Stop the countdown until the answers are shown again
                m_answersVisible = false;

                m_answered = false;

                m_step = step;
                m_resultView.setVisibility(View.INVISIBLE);

                // For example, max 100 and min 10 start the label at 100 and let it fall no lower
                // than 10.
                m_count = question.getMaxPoints();
                m_end = question.getMinPoints();

                m_questionTextView.setText(question.getQuestion());

                // Every button and tick or cross image is hidden first, so a question with fewer
                // answers than the previous one leaves no stale buttons showing.
                m_answer1Button.setVisibility(View.INVISIBLE);
                m_answer1Image.setVisibility(View.INVISIBLE);
                m_answer2Button.setVisibility(View.INVISIBLE);
                m_answer2Image.setVisibility(View.INVISIBLE);
                m_answer3Button.setVisibility(View.INVISIBLE);
                m_answer3Image.setVisibility(View.INVISIBLE);
                m_answer4Button.setVisibility(View.INVISIBLE);
                m_answer4Image.setVisibility(View.INVISIBLE);

                m_answerView.setVisibility(View.VISIBLE);

                // Restores the neutral background, replacing any correct or wrong highlight that
                // updateAnswers set for the previous question.
                m_answer1Button.setBackgroundResource(R.mipmap.triviabutton);
                m_answer2Button.setBackgroundResource(R.mipmap.triviabutton);
                m_answer3Button.setBackgroundResource(R.mipmap.triviabutton);
                m_answer4Button.setBackgroundResource(R.mipmap.triviabutton);

                // Images are only shown once the question has been answered

                if (question.getNumAnswers() > 0)
                {
                    animateAnswer(m_answer1Button, question.getAnswer1());
                }

                if (question.getNumAnswers() > 1)
                {
                    animateAnswer(m_answer2Button, question.getAnswer2());
                }

                if (question.getNumAnswers() > 2)
                {
                    animateAnswer(m_answer3Button, question.getAnswer3());
                }

                if (question.getNumAnswers() > 3)
                {
                    animateAnswer(m_answer4Button, question.getAnswer4());
                }

                // Shows the starting value before the first tick, for example 50 as 050.
                updateTimer(String.format("%03d", m_count));

                // Started last, once the count and end hold this question's values.
                decrementCount(delay);
            }
        });
    }

    /**
     * Shows the score padded to six digits, so 1234 reads 001234.
     */
    private void updateScore(int score)
    {
        m_score = score;
        m_scoreDigitalLabel.setValue(String.format("%06d", score));
    }

    private void updateLives(final int lives)
    {
        WorldInFiguresActivity.postTaskToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Red icons fill from the third icon backwards: with 2 lives the first icon uses
                // lifeicon and the second and third use redlifeicon, while 0 lives leaves all
                // three as lifeicon.
                m_livesIcon1ImageView.setImageResource((lives > 2) ? R.mipmap.redlifeicon : R.mipmap.lifeicon);
                m_livesIcon2ImageView.setImageResource((lives > 1) ? R.mipmap.redlifeicon : R.mipmap.lifeicon);
                m_livesIcon3ImageView.setImageResource((lives > 0) ? R.mipmap.redlifeicon : R.mipmap.lifeicon);
            }
        });
    }

    /**
     * userAnswer is the zero-based button tag, while getCorrectAnswer is one-based; any tag above
     * 2, and any correct answer outside 1 to 3, fall to the fourth button.
     */
    private void updateAnswers(int userAnswer, boolean correct)
    {
        m_resultImageView.setImageResource((correct) ? R.mipmap.triviacorrect : R.mipmap.triviaincorrect);
        m_resultLabel.setText((correct) ? "Correct" : "Incorrect");

        // Mark the chosen answer, and if it was wrong also highlight the correct one

        switch (userAnswer)
        {
            case 0:
                m_answer1Button.setBackgroundResource((correct) ? R.mipmap.correctbutton : R.mipmap.nobutton);
                m_answer1Image.setImageResource((correct) ? R.mipmap.whitetick : R.mipmap.whitecross);
                m_answer1Image.setVisibility(View.VISIBLE);
                break;

            case 1:
                m_answer2Button.setBackgroundResource((correct) ? R.mipmap.correctbutton : R.mipmap.nobutton);
                m_answer2Image.setImageResource((correct) ? R.mipmap.whitetick : R.mipmap.whitecross);
                m_answer2Image.setVisibility(View.VISIBLE);
                break;

            case 2:
                m_answer3Button.setBackgroundResource((correct) ? R.mipmap.correctbutton : R.mipmap.nobutton);
                m_answer3Image.setImageResource((correct) ? R.mipmap.whitetick : R.mipmap.whitecross);
                m_answer3Image.setVisibility(View.VISIBLE);
                break;

            default:
                m_answer4Button.setBackgroundResource((correct) ? R.mipmap.correctbutton : R.mipmap.nobutton);
                m_answer4Image.setImageResource((correct) ? R.mipmap.whitetick : R.mipmap.whitecross);
                m_answer4Image.setVisibility(View.VISIBLE);
                break;
        }

        if (!correct)
        {
            // On a wrong tap, the right button is also highlighted, so the user sees both the
            // cross and the tick.
            switch (m_currentQuestion.getCorrectAnswer())
            {
                case 1:
                    m_answer1Button.setBackgroundResource(R.mipmap.correctbutton);
                    m_answer1Image.setImageResource(R.mipmap.whitetick);
                    m_answer1Image.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    m_answer2Button.setBackgroundResource(R.mipmap.correctbutton);
                    m_answer2Image.setImageResource(R.mipmap.whitetick);
                    m_answer2Image.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    m_answer3Button.setBackgroundResource(R.mipmap.correctbutton);
                    m_answer3Image.setImageResource(R.mipmap.whitetick);
                    m_answer3Image.setVisibility(View.VISIBLE);
                    break;

                default:
                    m_answer4Button.setBackgroundResource(R.mipmap.correctbutton);
                    m_answer4Image.setImageResource(R.mipmap.whitetick);
                    m_answer4Image.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Shown only after the buttons are marked; renderQuestion hides it again for the next
        // question.
        m_resultView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_triviaplay;
    }

    @Override
    protected boolean isBackButtonVisible()
    {
        return true;
    }

    @Override
    protected String getTitle()
    {
        return "Factquest";
    }

    // GameSessionDelegate methods

    public void askQuestion(QuestionUnmanaged question, int step, int delay)
    {
        // Stored before rendering so onClick compares taps against this question; a null question
        // is recorded as seen under id -1.
        m_currentQuestion = question;

        // Track that user has seen this question
        QuestionSeen.getOrCreate((question == null) ? -1 : question.getId(), ((WorldInFiguresActivity)getActivity()).getModelHelper());

        // Show the question on the main thread
        renderQuestion(question, step, delay);
    }

    /**
     * The score label is set directly, while the lives icons are updated through a task posted to
     * the main thread.
     */
    public void update(int score, int lives)
    {
        // Update the score and lives
        updateScore(score);
        updateLives(lives);
    }

    public void gameOver()
    {
        // Pop the fragment stack before the game over fragment is displayed
        getFragmentManager().popBackStack();

        // An empty ranking title is sent to analytics as null rather than as an empty label.
        String rankingTitle = Game.getRankingTitle(m_score);
        WIFAnalytics.getInstance().addEvent("Trivia", "Quiz completed", rankingTitle.length() > 0 ? rankingTitle : null);

        TriviaOverFragment fragment = new TriviaOverFragment();
        Bundle bundle = new Bundle();
        // TriviaOverFragment receives the final score and the last countdown value under the keys
        // score and count.
        bundle.putInt("score", m_score);
        bundle.putInt("count", m_count);
        fragment.setArguments(bundle);

        ((WorldInFiguresActivity)getActivity()).changeFragment(fragment, true, true);
    }

    /**
     * Replaces this screen with TriviaReplenishFragment, which tells the user that no more
     * questions can be played.
     */
    public void replenish()
    {
        // Pop the fragment stack before the replenish fragment is displayed
        getFragmentManager().popBackStack();

        TriviaReplenishFragment fragment = new TriviaReplenishFragment();
        ((WorldInFiguresActivity)getActivity()).changeFragment(fragment, true, true);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.fragment_triviaplay_answer1_button:
            case R.id.fragment_triviaplay_answer2_button:
            case R.id.fragment_triviaplay_answer3_button:
            case R.id.fragment_triviaplay_answer4_button:
            {
                // Makes each question count once: a second tap, even on another button, is ignored
                // until renderQuestion clears the flag, and setting it also halts the countdown.
                if (!m_answered)
                {
                    // A tap on an answer; tell the user whether they were correct or not
                    m_answered = true;

                    // Tags are zero-based, so the second button (tag 1) is correct when
                    // getCorrectAnswer returns 2.
                    boolean correct = (m_currentQuestion.getCorrectAnswer() == (Integer)view.getTag() + 1);

                    updateAnswers((Integer)view.getTag(), correct);

                    // Track that user has answered this question correctly
                    if (correct) QuestionCorrect.getOrCreate((m_currentQuestion != null) ? m_currentQuestion.getId() : -1, ((WorldInFiguresActivity)getActivity()).getModelHelper());

                    // m_count is the value the timer label shows at the tap, so an answer after
                    // two ticks of 20 from 100 passes 60.
                    m_gameSession.answer(m_count, correct);
                }
                break;
            }
        }
    }
}
